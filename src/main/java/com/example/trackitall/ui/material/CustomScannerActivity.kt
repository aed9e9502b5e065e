/*
 * Runs a full-screen camera scanner that decodes only CODE_128 and EAN_13 barcodes continuously,
 * with a torch toggle and a close button. Each accepted code overwrites the pending activity
 * result, and the screen stays open. The caller therefore receives only the latest accepted code,
 * and only once the activity finishes. A code/time pair skips repeated reads, and camera preview
 * is tied to onResume/onPause.
 */
package com.example.trackitall.ui.material

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.example.trackitall.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

class CustomScannerActivity : AppCompatActivity() {

    private lateinit var barcodeView: CompoundBarcodeView
    /**
     * Kept only locally: each tap flips it and pushes the new value to the camera torch.
     */
    private var flashlightOn = false

    // Speicher für den letzten erkannten Code und den Zeitstempel
    private var lastScannedCode: String? = null
    /**
     * Starts at 0 while the last code is null, so the very first decoded code is always accepted.
     */
    private var lastScanTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)

        barcodeView = findViewById(R.id.barcode_scanner)
        val btnFlash = findViewById<ImageButton>(R.id.btnFlash)
        val btnClose = findViewById<ImageButton>(R.id.btnClose)

        val formats = listOf(BarcodeFormat.CODE_128, BarcodeFormat.EAN_13)
        // Limits decoding to these two formats; other barcode types in view are not reported.
        barcodeView.barcodeView.decoderFactory = DefaultDecoderFactory(formats)

        btnFlash.setOnClickListener {
            flashlightOn = !flashlightOn
            barcodeView.barcodeView.setTorch(flashlightOn)
        }

        btnClose.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        barcodeView.decodeContinuous(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult?) {
                // A null result or a result without text is ignored.
                val code = result?.text ?: return

                // Example: the same code is read at 1000 ms and again at 2200 ms; 1200 < 1500, so
                // the second read is skipped. A read at 2600 is accepted and restarts the window.
                val currentTime = System.currentTimeMillis()

                // Der Zeit-Cooldown (Schutzschild)
                // Wir speichern nur, wenn der Code völlig neu ist ODER
                // wenn mindestens 1500ms (1.5 Sekunden) seit diesem Code vergangen sind.
                if (code != lastScannedCode || (currentTime - lastScanTime) >= 1500) {

                    // Cooldown aktualisieren
                    lastScannedCode = code
                    // Updated only on accepted reads, so a code held in view is re-reported at
                    // most every 1500 ms.
                    lastScanTime = currentTime

                    // Ergebnis speichern
                    val resultIntent = Intent()
                    resultIntent.putExtra("SCANNED_CODE", code)
                    // The meter screen starts this scanner through ScanContract, which reads this extra.
                    resultIntent.putExtra(Intents.Scan.RESULT, code)
                    // Replaces any earlier result; only the last accepted code is delivered.
                    setResult(RESULT_OK, resultIntent)

                    // Kein finish(): Der Scanner bleibt offen!
                }
            }
            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Starts the camera preview and decoding each time the screen becomes active.
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while the screen is not in the foreground.
        barcodeView.pause()
    }
}
