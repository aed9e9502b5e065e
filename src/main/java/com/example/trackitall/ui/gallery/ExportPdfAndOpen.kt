/*
 * Builds the PDF on the IO dispatcher, then shows the result on the main thread.
 */
package com.example.trackitall.ui.gallery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GalleryFragment.exportPdfAndOpen(year: Int, monthIndex: Int) {
    val pdfPath = withContext(Dispatchers.IO) {
        // monthIndex is zero-based, so index 2 is passed as month 3.
        exportLeistungenToPDF(year, monthIndex + 1)
    }
    withContext(Dispatchers.Main) {
        showPdfCreated(pdfPath)
    }
}
