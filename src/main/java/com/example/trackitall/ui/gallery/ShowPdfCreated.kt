/*
 * Hides the progress dialog, shows the PDF path in a long toast, then opens that file.
 */
package com.example.trackitall.ui.gallery

import android.widget.Toast

internal suspend fun GalleryFragment.showPdfCreated(pdfPath: String) {
    hideProgressDialog()
    Toast.makeText(requireContext(), "PDF erstellt: $pdfPath", Toast.LENGTH_LONG).show()
    openPDF(pdfPath)
}
