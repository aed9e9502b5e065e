package com.example.trackitall.ui.wizardsettings

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * CaptureActivity für das Scannen des QR-Codes im Einrichtungsassistenten.
 */
class WizardQrScannerActivity : CaptureActivity()
