// Stand-in for iText 7's com.itextpdf.kernel.pdf (PdfWriter, PdfReader, PdfDocument, PdfPage) over
// OpenPDF. Nothing is written until close(): the layout flow (layout.Document) is set by OpenPDF
// first, then the pages' canvas drawing and fixed-position images are stamped onto the result
// (com.lowagie.text.pdf.PdfStamper). With a PdfReader, the existing PDF is stamped instead.
// Only the members that the app calls.
package com.itextpdf.kernel.pdf

import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.layout.Document
import com.lowagie.text.pdf.PdfContentByte
import com.lowagie.text.pdf.PdfStamper
import java.io.ByteArrayOutputStream
import java.io.File
import com.lowagie.text.Document as FlowDocument
import com.lowagie.text.pdf.PdfReader as LowagieReader
import com.lowagie.text.pdf.PdfWriter as LowagieWriter

class PdfWriter(internal val file: File) {
    constructor(filename: String) : this(File(filename))
}

class PdfReader(filename: String) {
    internal val bytes = File(filename).readBytes()
}

/** One page; [ops] is its canvas drawing, replayed in PDF coordinates when the document closes. */
class PdfPage internal constructor(internal val size: PageSize) {
    internal val ops = mutableListOf<(PdfContentByte) -> Unit>()
}

class PdfDocument(private val reader: PdfReader?, private val writer: PdfWriter) {
    constructor(writer: PdfWriter) : this(null, writer)

    private val pages = mutableListOf<PdfPage>()
    internal var document: Document? = null
    /** Images at a fixed position; they go on the last page. */
    internal val fixedImages = mutableListOf<com.itextpdf.layout.element.Image>()
    private var closed = false

    var defaultPageSize: PageSize = PageSize.A4

    init {
        reader?.let {
            val existing = LowagieReader(it.bytes)
            for (i in 1..existing.numberOfPages) {
                val size = existing.getPageSize(i)
                pages += PdfPage(PageSize(size.width, size.height))
            }
            existing.close()
        }
    }

    /**
     * Counts only the pages read or added, not those the layout flow spills onto; in iText the
     * flow's new pages are counted too.
     */
    val numberOfPages get() = pages.size

    /** The first page; the layout flow starts on it, so it is there before the flow is set. */
    val firstPage: PdfPage get() = pages.firstOrNull() ?: addNewPage()

    /** The page where the layout flow ends; its drawing goes on the last page, as the fixed-position images do. */
    val lastPage by lazy { PdfPage(defaultPageSize) }

    fun getPage(pageNum: Int): PdfPage = pages[pageNum - 1]

    fun addNewPage(pageSize: PageSize = defaultPageSize): PdfPage = PdfPage(pageSize).also { pages += it }

    fun close() {
        if (closed) return
        closed = true
        val source = LowagieReader(reader?.bytes ?: layOutFlow())
        writer.file.outputStream().use { out ->
            val stamper = PdfStamper(source, out)
            for (i in source.numberOfPages until pages.size) stamper.insertPage(i + 1, pages[i].size.toLowagie())
            pages.forEachIndexed { i, page ->
                val canvas = stamper.getOverContent(i + 1)
                page.ops.forEach { it(canvas) }
            }
            val last = stamper.getOverContent(maxOf(source.numberOfPages, pages.size))
            // Unlike iText's getLastPage, which is the document's actual last page, lastPage is a
            // separate page; its drawing and the fixed images are stamped onto the last output
            // page.
            lastPage.ops.forEach { it(last) }
            fixedImages.forEach { last.addImage(it.toLowagie()) }
            stamper.close()
        }
        source.close()
    }

    /** Sets the layout flow on pages of the document's size; at least as many pages as were added. */
    private fun layOutFlow(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val margins = document?.margins ?: floatArrayOf(36f, 36f, 36f, 36f)
        val flow = FlowDocument(
            (pages.firstOrNull()?.size ?: defaultPageSize).toLowagie(),
            margins[3], margins[1], margins[0], margins[2]
        )
        val flowWriter = LowagieWriter.getInstance(flow, bytes)
        flow.open()
        document?.let { doc -> doc.flow.forEach { flow.add(it()) } }
        while (flowWriter.pageNumber < pages.size) {
            flowWriter.isPageEmpty = false
            flow.setPageSize(pages[flowWriter.pageNumber].size.toLowagie())
            flow.newPage()
        }
        flowWriter.isPageEmpty = false
        flow.close()
        return bytes.toByteArray()
    }
}
