// Stand-in for iText 7's com.itextpdf.layout (Document, Canvas): the layout flow and text placed on
// a page canvas, set by OpenPDF when the PdfDocument closes. Only the members that the app calls.
package com.itextpdf.layout

import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.element.AbstractElement
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.TextStyle
import com.itextpdf.layout.property.TextAlignment
import com.lowagie.text.Element
import com.lowagie.text.Phrase
import com.lowagie.text.pdf.ColumnText

/** Content flowing from the top of the first page, page after page. Its page size becomes the PDF's default. */
class Document(private val pdfDoc: PdfDocument, pageSize: PageSize = pdfDoc.defaultPageSize) {
    internal val flow = mutableListOf<() -> Element>()
    /** Top, right, bottom, left in points. */
    internal var margins = floatArrayOf(36f, 36f, 36f, 36f)

    init {
        // Only a builder is kept: the element becomes OpenPDF's when the PDF closes, so changes
        // made to it after add still show, unlike iText 7, which lays it out as it is added.
        pdfDoc.defaultPageSize = pageSize
        pdfDoc.document = this
    }

    fun add(element: AbstractElement<*>): Document {
        flow += { element.toElement(TextStyle.DEFAULT) }
        return this
    }

    /** An image with a fixed position goes on the last page, else into the flow. */
    fun add(image: Image): Document {
        if (image.position == null) flow += { image.toLowagie() } else pdfDoc.fixedImages += image
        return this
    }

    fun setMargins(topMargin: Float, rightMargin: Float, bottomMargin: Float, leftMargin: Float) {
        margins = floatArrayOf(topMargin, rightMargin, bottomMargin, leftMargin)
    }

    /** Closes the PDF too, which writes the file. */
    fun close() = pdfDoc.close()
}

/** Places layout elements on a page canvas; [rootArea] is the area that the caller lays out in. */
class Canvas(private val pdfCanvas: PdfCanvas, @Suppress("UNUSED_PARAMETER") rootArea: Rectangle) {
    /** One line of [p] with its anchor at x, y: its left end, middle or right end after [textAlign]. */
    fun showTextAligned(p: Paragraph, x: Float, y: Float, textAlign: TextAlignment): Canvas {
        val phrase = Phrase()
        phrase.addAll(p.chunks(p.style(TextStyle.DEFAULT)))
        pdfCanvas.draw { ColumnText.showTextAligned(it, textAlign.element, phrase, x, y, 0f) }
        return this
    }

    /** The text is already on the page canvas; nothing is left to flush. */
    fun close() {}
}
