package com.example.trackitall.ui.testlayout

import java.io.File
import java.time.YearMonth

// Suspendierbare Hilfsfunktion für die View-Logik:
internal suspend fun showPdfInViewer(fragment: TestLayoutFragment, selectedDate: YearMonth) {
    // Suspends while generation runs on the IO dispatcher.
    val pdfFile: File? = fragment.generatePdfFromJson(selectedDate)
    if (pdfFile != null && pdfFile.exists()) {
        val filePath = fragment.copyPdfToCacheForViewer(fragment.requireContext(), pdfFile.absolutePath)
        if (filePath != null) {
            val confirmedPath = "file:///android_asset/pdfjs/web/viewer.html?file=file://$filePath"
            fragment.logToTextView("✅ PDF geladen unter: $confirmedPath")
            fragment.webView.loadUrl(confirmedPath)
        } else {
            fragment.logToTextView("❌ PDF konnte nicht in Cache kopiert werden")
            android.widget.Toast.makeText(fragment.requireContext(), "PDF konnte nicht angezeigt werden", android.widget.Toast.LENGTH_LONG).show()
        }
    } else {
        fragment.logToTextView("❌ PDF konnte nicht erzeugt werden")
        android.widget.Toast.makeText(fragment.requireContext(), "PDF konnte nicht geladen werden", android.widget.Toast.LENGTH_LONG).show()
    }
}
