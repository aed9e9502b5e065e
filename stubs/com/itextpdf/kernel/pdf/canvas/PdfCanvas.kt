// Stand-in for iText 7's com.itextpdf.kernel.pdf.canvas.PdfCanvas: records PDF drawing operators on
// a page; they are replayed on OpenPDF's PdfContentByte when the document closes.
// Only the members that the app calls.
package com.itextpdf.kernel.pdf.canvas

import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfPage
import com.lowagie.text.pdf.PdfContentByte

class PdfCanvas(private val page: PdfPage) {
    /**
     * Only records the operator. Nothing reaches the page until PdfDocument.close(), whereas iText
     * writes each operator into the page's content stream at once.
     */
    internal fun draw(op: (PdfContentByte) -> Unit): PdfCanvas {
        page.ops += op
        return this
    }

    fun beginText() = draw { it.beginText() }
    fun setFontAndSize(font: PdfFont, size: Float) = draw { it.setFontAndSize(font.baseFont, size) }
    fun moveText(x: Double, y: Double) = draw { it.moveText(x.toFloat(), y.toFloat()) }
    fun showText(text: String) = draw { it.showText(text) }
    fun endText() = draw { it.endText() }

    fun saveState() = draw { it.saveState() }
    fun restoreState() = draw { it.restoreState() }
    fun setFillColor(color: Color) = draw { it.setColorFill(color.awt) }
    fun setLineWidth(lineWidth: Float) = draw { it.setLineWidth(lineWidth) }
    fun rectangle(rect: Rectangle) = draw { it.rectangle(rect.left, rect.bottom, rect.width, rect.height) }
    fun moveTo(x: Double, y: Double) = draw { it.moveTo(x.toFloat(), y.toFloat()) }
    fun lineTo(x: Double, y: Double) = draw { it.lineTo(x.toFloat(), y.toFloat()) }
    fun fill() = draw { it.fill() }
    fun stroke() = draw { it.stroke() }
}
