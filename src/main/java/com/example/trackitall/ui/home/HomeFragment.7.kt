package com.example.trackitall.ui.home

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.example.trackitall.R
import com.github.gcacace.signaturepad.views.SignaturePad
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

class HomeFragment : Fragment() {
    /**
     * Stays null until a signature is saved. It is then used by opening, previewing and sending in
     * every later dialog of this fragment.
     */
    private var lastSignedPdfPath: String? = null
    private fun openPdfFile(pdfPath: String) {
        val file = File(pdfPath)
        val uri: Uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            file
        )

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "Keine App gefunden, um die PDF zu öffnen.", Toast.LENGTH_SHORT).show()
        }
    }

    fun showEmailDialog(pdfPath: String) {

        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_email, null)

        //Ein und ausklappbar
        val emailContainer: LinearLayout = dialogView.findViewById(R.id.emailFieldsContainer)
        val toggleHeader: View = dialogView.findViewById(R.id.emailToggleHeader)
        val toggleIcon: ImageView? = dialogView.findViewById(R.id.emailToggleIcon)
        val pdfWebView: WebView = dialogView.findViewById(R.id.pdfWebView)

        // The email fields and the PDF preview are shown alternately, never together. The arrow
        // points to the state a tap will produce.
        toggleHeader.setOnClickListener {
            val isVisible = emailContainer.visibility == View.VISIBLE
            emailContainer.visibility = if (isVisible) View.GONE else View.VISIBLE
            pdfWebView.visibility = if (isVisible) View.VISIBLE else View.GONE
            toggleIcon?.setImageResource(
                if (isVisible) android.R.drawable.arrow_down_float
                else android.R.drawable.arrow_up_float
            )
        }

        //Elemente
        val emailEditText: EditText = dialogView.findViewById(R.id.emailEditText)
        val subjectEditText: EditText = dialogView.findViewById(R.id.subjectEditText)
        val messageEditText: EditText = dialogView.findViewById(R.id.messageEditText)

        val buttonSign: Button = dialogView.findViewById(R.id.buttonSign)
        val buttonCancel: Button = dialogView.findViewById(R.id.buttonCancel)
        val buttonSend: Button = dialogView.findViewById(R.id.buttonSend)
        val openButton: Button = dialogView.findViewById(R.id.buttonOpenPdf)
        openButton.setOnClickListener {
            openPdfFile(pdfPath)}

        //Dateiname
        val attachmentTextView: TextView = dialogView.findViewById(R.id.attachmentTextView)
        attachmentTextView.text = getString(R.string.attachment_label, File(pdfPath).name)
        //Button öffnen
        openButton.setOnClickListener {
            // Prüfe, ob eine unterschriebene Version existiert
            val pdfToOpen = if (!lastSignedPdfPath.isNullOrBlank() && File(lastSignedPdfPath).exists()) {
                lastSignedPdfPath!!
            } else {
                pdfPath // Wenn keine signierte Version existiert, verwende die normale PDF
            }
            openPdfFile(pdfToOpen)
        }

        //Standardtexte einsetzen
        val settings = loadSettings()
        // Used when the setting is missing.
        val defaultEmail = settings["Standard-Empfänger-Email"] ?: "example@example.com"
        // The subject defaults to the PDF name, e.g. "AZB Mai x.pdf" gives "AZB Mai x".
        val defaultSubject = File(pdfPath).nameWithoutExtension
        val defaultMessage = settings["Standard-Email-Text"] ?: "Hier ist Ihr Arbeitszeitbericht für den Monat."

        emailEditText.setText(defaultEmail)
        subjectEditText.setText(defaultSubject)
        messageEditText.setText(defaultMessage)


        // PDF-Viewer laden
        val pdfToLoad = if (!lastSignedPdfPath.isNullOrBlank() && File(lastSignedPdfPath).exists()) {
            lastSignedPdfPath!!
        } else {
            pdfPath
        }

        // Null means no preview copy could be made. The dialog still opens, just without the
        // preview.
        val pdfCachePath = copyPdfToCacheForViewer(pdfToLoad)
        if (pdfCachePath != null) {
            Log.d("EmailDialog", "PDF-Viewer lädt: file://$pdfCachePath")

            val webSettings = pdfWebView.settings
            webSettings.javaScriptEnabled = true
            webSettings.allowFileAccess = true
            webSettings.allowContentAccess = true
            webSettings.domStorageEnabled = true
            webSettings.allowFileAccessFromFileURLs = true
            webSettings.allowUniversalAccessFromFileURLs = true

            // pdf.js is loaded from the app assets and given the cached file as its "file"
            // parameter.
            val pdfJsUrl = "file:///android_asset/pdfjs/web/viewer.html?file=file://$pdfCachePath"

            pdfWebView.loadUrl(pdfJsUrl)
        } else {
            Log.e("EmailDialog", "Fehler: PDF konnte nicht für WebView vorbereitet werden.")
            Toast.makeText(requireContext(), "Fehler beim Laden der PDF-Datei", Toast.LENGTH_SHORT).show()
        }

        buttonSign.setOnClickListener {
            showSignatureDialog(pdfPath, pdfWebView)
        }

        //Dialog erstellen
        val dialog = builder.setView(dialogView).create()

        buttonCancel.setOnClickListener { dialog.dismiss() }
        buttonSend.setOnClickListener {
            //Texte aus den Feldern
            val emailText = emailEditText.text.toString().trim()
            val subjectText = subjectEditText.text.toString().trim()
            val messageText = messageEditText.text.toString().trim()

            // The connectivity check runs off the UI thread. Every dialog and the send call are
            // posted back with runOnUiThread.
            Thread {
                //Die Überprüfung der Internetverbindung erfolgt in einem separaten Thread.
                if (!hasInternetConnection()) {
                    requireActivity().runOnUiThread {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Keine Internetverbindung")
                            .setMessage(
                                "Es besteht zur Zeit keine Internetverbindung, daher kann der Arbeitszeitbericht nicht versendet werden.\n\n" +
                                        "Bitte stellen Sie eine Internetverbindung her und versuchen Sie es erneut."
                            )
                            .setPositiveButton("OK") { dlg, _ -> dlg.dismiss() }
                            .setCancelable(false)
                            .show()
                    }
                    return@Thread
                }
                //Wenn verbunden, auf dem UI-Thread weiterarbeiten:
                requireActivity().runOnUiThread {
                    //Falls eine unterschriebene PDF existiert, diese verwenden
                    val pdfToSend = if (lastSignedPdfPath.isNullOrBlank() || !File(lastSignedPdfPath).exists()) {
                        pdfPath
                    } else {
                        lastSignedPdfPath!!
                    }
                    if (emailText.isNotEmpty() && subjectText.isNotEmpty() && messageText.isNotEmpty()) {
                        sendEmailWithPDF(File(pdfToSend), messageText, emailText)
                        dialog.dismiss()
                    } else {
                        AlertDialog.Builder(requireContext())
                            .setTitle("Unvollständige Eingabe")
                            .setMessage("Bitte füllen Sie alle Felder aus, bevor Sie die E-Mail versenden.")
                            .setPositiveButton("OK") { dlg, _ -> dlg.dismiss() }
                            .show()
                    }
                }
            }.start()
        }


        // A transparent window background lets the layout's own background define the dialog
        // shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.5f)
        dialog.show()

        // Sizing is applied after show(). A 1080 px wide screen gives a 972 px dialog.
        val metrics = resources.displayMetrics
        dialog.window?.let { window ->
            val params = dialog.window?.attributes
            params?.width = (metrics.widthPixels * 0.9).toInt()
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }


    private fun showSignatureDialog(pdfPath: String, pdfWebView: WebView) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_signature, null)

        val signaturePad = dialogView.findViewById<SignaturePad>(R.id.signaturePad)
        val btnSave = dialogView.findViewById<Button>(R.id.btnSave)
        val btnClear = dialogView.findViewById<Button>(R.id.btnClear)
        val signatureContainer = dialogView.findViewById<LinearLayout>(R.id.signatureContainer)
        val textHint = dialogView.findViewById<TextView>(R.id.textHint)

        //Text in der Unterschriftenbox
        textHint.text = getString(R.string.sign_here)
        textHint.setTextColor(Color.BLACK)
        textHint.textSize = 12f

        // Container erhält einen schwarzen Hintergrund,
        // die Innenfläche (ohne Padding) wird weiß
        signatureContainer.setBackgroundColor(Color.BLACK)
        signaturePad.setBackgroundColor(Color.WHITE)
        // The 5 px padding leaves a black frame around the white pad.
        signatureContainer.setPadding(5, 5, 5, 5)

        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()

        btnClear.setOnClickListener { signaturePad.clear() }

        btnSave.setOnClickListener {
            val signedPdfPath = addSignatureToPdf(pdfPath, signaturePad)
            if (signedPdfPath != null) {
                // Storing the path makes later opening, previewing and sending use the signed
                // file.
                lastSignedPdfPath = signedPdfPath
                Toast.makeText(requireContext(), "Unterschrift gespeichert!", Toast.LENGTH_SHORT).show()
                dialog.dismiss()

                // The preview in the email dialog is reloaded so it shows the signature.
                val signedCachePath = copyPdfToCacheForViewer(signedPdfPath)
                if (signedCachePath != null) {
                    val pdfJsUrl = "file:///android_asset/pdfjs/web/viewer.html?file=file://$signedCachePath"
                    pdfWebView.loadUrl(pdfJsUrl)
                } else {
                    Log.e("SignatureDialog", "Fehler: Unterschriebene PDF konnte nicht geladen werden.")
                }
            } else {
                Toast.makeText(requireContext(), "Fehler beim Speichern der Unterschrift", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun makeTransparentBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // A new ARGB_8888 bitmap gives an alpha channel and leaves the pad's bitmap untouched.
        val transparentBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true

        // -0x1 is 0xFFFFFFFF, opaque white. Only pixels exactly equal to it become transparent, so
        // near-white anti-aliased edges stay visible.
        val whiteThreshold = -0x1

        // Each pixel is copied one by one, so the cost grows with width times height of the pad.
        for (x in 0..<width) {
            for (y in 0..<height) {
                val pixelColor = bitmap.getPixel(x, y)

                if (pixelColor == whiteThreshold) {
                    transparentBitmap.setPixel(x, y, Color.TRANSPARENT)
                } else {
                    transparentBitmap.setPixel(x, y, pixelColor)
                }
            }
        }

        return transparentBitmap
    }
    private fun getDaysFromPdfPath(pdfPath: String): Int {
        Log.d("SignatureDebug", "📄 PDF-Dateiname: $pdfPath")

        // The path must contain "AZB <month> <word>.pdf". \p{L} lets month names with umlauts such
        // as "März" match.
        val regex = Regex("AZB (\\p{L}+) \\w+\\.pdf")
        val match = regex.find(pdfPath)

        if (match != null) {
            val monthName = match.groupValues[1]
            Log.d("SignatureDebug", "✅ Regex hat funktioniert: Gefundener Monat: $monthName")

            // The year comes from the current date, not from the file name, so February's length
            // follows today's year.
            val year = Calendar.getInstance().get(Calendar.YEAR)
            val monthMap = mapOf(
                "Januar" to 1, "Februar" to 2, "März" to 3, "April" to 4,
                "Mai" to 5, "Juni" to 6, "Juli" to 7, "August" to 8,
                "September" to 9, "Oktober" to 10, "November" to 11, "Dezember" to 12
            )

            // A name that is not in the German map, such as an English month, yields null and
            // falls through to 31 days without the error log.
            val monthValue = monthMap[monthName]

            if (monthValue != null) {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                // Calendar.MONTH is zero-based, so March (3) is set as 2.
                calendar.set(Calendar.MONTH, monthValue - 1)
                val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

                Log.d("SignatureDebug", "✅ Erkannter Monat: $monthName ($monthValue), Jahr: $year, Tage: $daysInMonth")
                return daysInMonth
            }
        } else {
            Log.e("SignatureDebug", "❌ Regex konnte keinen Monat aus dem PDF-Pfad extrahieren! Verwende Standard 31 Tage.")
        }

        // At 31 days the signature goes to y = 59.
        return 31 // Standardwert, falls Monat nicht erkannt wird
    }

    private fun addSignatureToPdf(pdfPath: String, signaturePad: SignaturePad): String? {
        try {
            val signatureBitmap: Bitmap? = signaturePad.signatureBitmap

            // An empty pad produces no file, and the caller shows the error toast.
            if (signatureBitmap == null || signaturePad.isEmpty) {
                return null
            }

            val transparentBitmap = makeTransparentBitmap(signatureBitmap)

            // A fixed cache file name means each save overwrites the previous signature image.
            val signatureFile = File(requireContext().cacheDir, "signature.png")
            val out = FileOutputStream(signatureFile)
            transparentBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()

            val daysInMonth = getDaysFromPdfPath(pdfPath)
            val signatureY = calculateSignaturePosition(daysInMonth)

            //Logge die berechnete Y-Position
            Log.d(
                "SignatureDebug",
                "Monat: ${getDaysFromPdfPath(pdfPath)}, Tage: $daysInMonth, Berechnete Y-Position: $signatureY"
            )

            val pdfReader = PdfReader(pdfPath)
            // The signed copy is written next to the source as "<name>_signed.pdf". The caller
            // always passes the unsigned path, so signing again replaces the earlier signed file
            // rather than stacking signatures.
            val outputPath = pdfPath.replace(".pdf", "_signed.pdf")
            val pdfWriter = PdfWriter(outputPath)

            val pdfDocument = PdfDocument(pdfReader, pdfWriter)
            val document = Document(pdfDocument)

            val imageData = ImageDataFactory.create(signatureFile.absolutePath)
            val image = Image(imageData)

            // The x position is fixed and only y depends on the month. scaleToFit keeps the aspect
            // ratio within 150 x 45 points.
            image.setFixedPosition(170f, signatureY)
            image.scaleToFit(150f, 45f)

            document.add(image)
            document.close()
            pdfDocument.close()

            return outputPath

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun calculateSignaturePosition(daysInMonth: Int): Float {
        val baseY = 95f  //Y-Position für den 28. Tag
        val offsetPerDay = 12f  //Verschiebung pro zusätzlichem Tag

        // Lower y sits further down the page, since PDF coordinates start at the bottom left. Each
        // day past 28 adds a table row, so 28 days gives 95, 30 gives 95 - 2*12 = 71, and 31 gives
        // 59.
        return baseY - ((daysInMonth - 28) * offsetPerDay)
    }


}
