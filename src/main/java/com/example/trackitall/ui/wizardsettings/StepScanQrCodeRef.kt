/*
 * Function object returning the view from dialog.stepScanQrCode() on every invocation.
 */
package com.example.trackitall.ui.wizardsettings

import android.view.View

internal class StepScanQrCodeRef(private val dialog: SettingsWizardDialog) : () -> View {
    override fun invoke(): View = dialog.stepScanQrCode()
}
