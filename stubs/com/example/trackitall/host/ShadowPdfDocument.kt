// Stand-in for the host's android.graphics.pdf.PdfDocument under Robolectric, which lacks the native
// PDF writer (startPage throws "document is closed!"). This Robolectric shadow hands each started page a
// canvas that records drawText, drawRect, drawLine and drawBitmap; writeTo writes those pages as a
// real PDF with OpenPDF. Registered in src/test/resources/robolectric.properties (shadows=...).
package com.example.trackitall.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.lowagie.text.Document
import com.lowagie.text.Image
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.BaseFont
import com.lowagie.text.pdf.PdfContentByte
import com.lowagie.text.pdf.PdfWriter
import dalvik.system.CloseGuard
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.OutputStream

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @RealObject
    private lateinit var realDocument: PdfDocument
    private val pages = mutableListOf<PdfPageCanvas>()
    private var currentPage: PdfDocument.Page? = null
    private var closed = false

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(currentPage == null) { "current page not finished!" }
        val newPage = PdfDocument.Page::class.java
            .getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        newPage.isAccessible = true
        return newPage.newInstance(PdfPageCanvas(pageInfo), pageInfo).also { currentPage = it }
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        check(!closed) { "document is closed!" }
        require(page === currentPage) { "invalid page" }
        pages += page.canvas as PdfPageCanvas
        currentPage = null
    }

    /** Writes the finished pages; like Android, it leaves [out] open. */
    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        check(currentPage == null) { "current page not finished!" }
        val document = Document()
        val writer = PdfWriter.getInstance(document, out)
        writer.setCloseStream(false)
        pages.forEachIndexed { i, page ->
            document.setPageSize(Rectangle(page.info.pageWidth.toFloat(), page.info.pageHeight.toFloat()))
            if (i == 0) document.open() else document.newPage()
            page.ops.forEach { it(writer.directContent) }
            writer.isPageEmpty = false
        }
        document.close()
        out.flush()
    }

    @Implementation
    fun close() {
        closed = true
        currentPage = null
        // The real constructor opened this guard; closed, it has nothing to report when collected.
        val guard = PdfDocument::class.java.getDeclaredField("mCloseGuard")
        guard.isAccessible = true
        (guard.get(realDocument) as CloseGuard).close()
    }
}

/** A page's canvas: records the drawing in PDF coordinates (Android's y counts down from the top). */
class PdfPageCanvas(val info: PdfDocument.PageInfo) : Canvas() {
    /**
     * Coordinates are recorded as passed, so translate, scale, rotate or clip calls on this canvas
     * have no effect, unlike on the canvas that Android's PdfDocument hands out.
     */
    internal val ops = mutableListOf<(PdfContentByte) -> Unit>()
    private val height = info.pageHeight.toFloat()

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        val bold = paint.isFakeBoldText || paint.typeface?.isBold == true
        // Always Helvetica or Helvetica-Bold in CP1252, whatever the paint's typeface; Android
        // draws with the paint's own typeface.
        val font = BaseFont.createFont(if (bold) BaseFont.HELVETICA_BOLD else BaseFont.HELVETICA, BaseFont.CP1252, false)
        // Robolectric's Paint starts at text size 0 where Android's starts at 12.
        val size = paint.textSize.takeIf { it > 0f } ?: 12f
        val color = awtColor(paint)
        // The paint's text alignment is ignored and x is always the left edge, whereas Android
        // centres or right-aligns text for Paint.Align.CENTER and RIGHT.
        ops += {
            it.beginText()
            it.setFontAndSize(font, size)
            it.setColorFill(color)
            it.setTextMatrix(x, height - y)
            it.showText(text)
            it.endText()
        }
    }

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        val style = paint.style
        val draw = path(paint) { it.rectangle(left, height - bottom, right - left, bottom - top) }
        ops += {
            draw(it)
            when (style) {
                Paint.Style.STROKE -> it.stroke()
                Paint.Style.FILL -> it.fill()
                else -> it.fillStroke()
            }
        }
    }

    override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
        val draw = path(paint) {
            it.moveTo(startX, height - startY)
            it.lineTo(stopX, height - stopY)
        }
        ops += {
            draw(it)
            it.stroke()
        }
    }

    /** Draws the bitmap at its size in points, its transparency kept as a soft mask. */
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val rgb = ByteArray(w * h * 3)
        val alpha = ByteArray(w * h)
        pixels.forEachIndexed { i, p ->
            rgb[3 * i] = (p shr 16).toByte()
            rgb[3 * i + 1] = (p shr 8).toByte()
            rgb[3 * i + 2] = p.toByte()
            alpha[i] = (p ushr 24).toByte()
        }
        ops += {
            val image = Image.getInstance(w, h, 3, 8, rgb)
            val mask = Image.getInstance(w, h, 1, 8, alpha)
            mask.makeMask()
            image.imageMask = mask
            it.addImage(image, w.toFloat(), 0f, 0f, h.toFloat(), left, height - top - h)
        }
    }

    /**
     * The paint's alpha is dropped, so translucent colours come out opaque where Android would
     * blend them.
     */
    private fun awtColor(paint: Paint) = java.awt.Color(paint.color and 0xFFFFFF)

    /** Sets the paint's line width and colour, then [shape]. */
    private fun path(paint: Paint, shape: (PdfContentByte) -> Unit): (PdfContentByte) -> Unit {
        val width = paint.strokeWidth
        val color = awtColor(paint)
        return {
            it.setLineWidth(width)
            it.setColorStroke(color)
            it.setColorFill(color)
            shape(it)
        }
    }
}
