// Stand-in for iText 7's com.itextpdf.kernel.font (PdfFont, PdfFontFactory): the standard PDF fonts
// through OpenPDF's BaseFont (Windows-1252 encoding, not embedded). Only the members that the app calls.
package com.itextpdf.kernel.font

import com.lowagie.text.pdf.BaseFont

class PdfFont internal constructor(internal val baseFont: BaseFont) {
    /** Width of [text] in points at [fontSize]. */
    fun getWidth(text: String, fontSize: Float): Float = baseFont.getWidthPoint(text, fontSize)
}

object PdfFontFactory {
    /** [fontProgram] names a standard font, e.g. "Helvetica" or "Helvetica-BoldOblique". */
    @JvmStatic
    fun createFont(fontProgram: String): PdfFont =
        PdfFont(BaseFont.createFont(fontProgram, BaseFont.CP1252, BaseFont.NOT_EMBEDDED))
}
