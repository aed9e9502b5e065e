/*
 * Acts as a callback that takes a saved signature file and rebuilds the travel-cost PDF from the
 * adapter's current entries with that signature. It then shows the PDF in the WebView through the
 * bundled pdf.js viewer. The WebView loads a cached copy rather than the generated file; if the
 * copy step returns null, the handler only shows an error toast.
 */
package com.example.trackitall.ui.reisekosten

import android.content.Context
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import java.io.File

internal class SignatureFileHandler(
    private val context: Context,
    private val fragment: ReisekostenFragment,
    private val pdfWebView: WebView,
    private val attachmentTextView: TextView
) : (File) -> Unit {

    override fun invoke(signatureFile: File) {
        val signedPdf = ReisekostenPdfGenerator.generate(
            context,
            fragment.travelTableAdapter.getCurrentEntries(),
            signatureFile
        )

        val cachedPath = fragment.copyPdfToCacheForViewer(fragment.requireContext(), signedPdf.absolutePath)
        if (cachedPath != null) {
            val fileUrl = "file:///android_asset/pdfjs/web/viewer.html?file=file://$cachedPath"
            pdfWebView.loadUrl(fileUrl)
            attachmentTextView.text = "Anhang: ${signedPdf.name}"
            Toast.makeText(context, "Unterschrift gespeichert", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "PDF mit Unterschrift konnte nicht angezeigt werden", Toast.LENGTH_SHORT).show()
        }
    }
}
