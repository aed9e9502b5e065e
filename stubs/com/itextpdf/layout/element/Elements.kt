// Stand-in for iText 7's com.itextpdf.layout.element (Text, Paragraph, Cell, Table, Div, Image):
// turned into OpenPDF's Chunk, Paragraph, PdfPCell, PdfPTable and Image when the document closes.
// Only the members that the app calls.
package com.itextpdf.layout.element

import com.itextpdf.io.image.ImageData
import com.itextpdf.kernel.colors.Color
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.property.TextAlignment
import com.itextpdf.layout.property.UnitValue
import com.lowagie.text.Chunk
import com.lowagie.text.Element
import com.lowagie.text.Font
import com.lowagie.text.Rectangle
import com.lowagie.text.pdf.PdfContentByte
import com.lowagie.text.pdf.PdfPCell
import com.lowagie.text.pdf.PdfPTable
import com.lowagie.text.pdf.PdfPTableEvent

/** Text properties that an element sets or takes from the element that holds it. */
internal class TextStyle(
    val font: PdfFont?, val size: Float, val bold: Boolean, val color: Color?, val alignment: TextAlignment?
) {
    /** Helvetica (bold: Helvetica-Bold) unless a font was set. */
    fun toFont(): Font {
        val base = font ?: PdfFontFactory.createFont(if (bold) "Helvetica-Bold" else "Helvetica")
        val fontStyle = if (bold && font != null) Font.BOLD else Font.NORMAL
        return Font(base.baseFont, size, fontStyle, color?.awt ?: java.awt.Color.BLACK)
    }

    companion object {
        val DEFAULT = TextStyle(null, 12f, false, null, null)
    }
}

/** Text properties; each setter returns the element itself. */
abstract class AbstractElement<T : AbstractElement<T>> {
    private var font: PdfFont? = null
    private var fontSize: Float? = null
    private var bold = false
    private var fontColor: Color? = null
    private var alignment: TextAlignment? = null

    @Suppress("UNCHECKED_CAST")
    protected fun self(change: () -> Unit): T {
        change()
        return this as T
    }

    fun setFont(font: PdfFont) = self { this.font = font }
    fun setFontSize(fontSize: Float) = self { this.fontSize = fontSize }
    fun setBold() = self { bold = true }
    fun setFontColor(fontColor: Color) = self { this.fontColor = fontColor }
    fun setTextAlignment(alignment: TextAlignment) = self { this.alignment = alignment }

    internal fun style(parent: TextStyle) = TextStyle(
        font ?: parent.font, fontSize ?: parent.size, bold || parent.bold, fontColor ?: parent.color,
        alignment ?: parent.alignment
    )

    internal abstract fun toElement(parent: TextStyle): Element
}

/** An element with a line on each side: top, right, bottom, left widths in points (0: none). */
abstract class BorderedElement<T : BorderedElement<T>>(defaultWidth: Float) : AbstractElement<T>() {
    internal val borderWidths = FloatArray(4) { defaultWidth }

    fun setBorder(border: Border) = self { borderWidths.fill(border.width) }
    fun setBorderTop(border: Border) = self { borderWidths[0] = border.width }
    fun setBorderRight(border: Border) = self { borderWidths[1] = border.width }
    fun setBorderBottom(border: Border) = self { borderWidths[2] = border.width }
    fun setBorderLeft(border: Border) = self { borderWidths[3] = border.width }
}

class Text(private val text: String) : AbstractElement<Text>() {
    internal fun chunk(parent: TextStyle, underlines: List<Pair<Float, Float>>): Chunk {
        val chunk = Chunk(text, style(parent).toFont())
        underlines.forEach { (thickness, y) -> chunk.setUnderline(thickness, y) }
        return chunk
    }

    override fun toElement(parent: TextStyle) = chunk(parent, emptyList())
}

class Paragraph() : AbstractElement<Paragraph>() {
    private val texts = mutableListOf<Text>()
    private val underlines = mutableListOf<Pair<Float, Float>>()
    // iText 7's defaults: 4 pt above and below, leading 1.35 times the font size.
    private var marginTop = 4f
    private var marginBottom = 4f

    constructor(text: String) : this() {
        texts += Text(text)
    }

    fun add(text: Text) = self { texts += text }
    fun setMarginTop(value: Float) = self { marginTop = value }
    fun setMarginBottom(value: Float) = self { marginBottom = value }

    /** Each call adds one more line, [thickness] thick, [yPosition] above the baseline. */
    fun setUnderline(thickness: Float, yPosition: Float) = self { underlines += thickness to yPosition }

    internal fun chunks(style: TextStyle) = texts.map { it.chunk(style, underlines) }

    override fun toElement(parent: TextStyle): Element {
        val style = style(parent)
        val paragraph = com.lowagie.text.Paragraph()
        paragraph.setLeading(0f, 1.35f)
        paragraph.setAlignment((style.alignment ?: TextAlignment.LEFT).element)
        paragraph.spacingBefore = marginTop
        paragraph.spacingAfter = marginBottom
        paragraph.addAll(chunks(style))
        return paragraph
    }
}

/**
 * A table cell: by default a 0.5 pt line on each side and 2 pt padding. Heights are those of the content,
 * inside the padding, as in iText 7. A height or maximum height fixes it; the first line then sits by the
 * font's ascender, so that text fits a low cell.
 */
class Cell : BorderedElement<Cell>(0.5f) {
    private val content = mutableListOf<AbstractElement<*>>()
    private var background: Color? = null
    private var height = 0f
    private var minHeight = 0f
    private var maxHeight = 0f
    private var paddingLeft = 2f
    private var paddingRight = 2f

    fun add(element: AbstractElement<*>) = self { content += element }
    fun setBackgroundColor(backgroundColor: Color) = self { background = backgroundColor }
    fun setHeight(height: Float) = self { this.height = height }
    fun setMinHeight(minHeight: Float) = self { this.minHeight = minHeight }
    fun setMaxHeight(maxHeight: Float) = self { this.maxHeight = maxHeight }
    fun setPaddingLeft(paddingLeft: Float) = self { this.paddingLeft = paddingLeft }
    fun setPaddingRight(paddingRight: Float) = self { this.paddingRight = paddingRight }

    override fun toElement(parent: TextStyle): PdfPCell {
        val style = style(parent)
        val cell = PdfPCell()
        content.forEach { cell.addElement(it.toElement(style)) }
        // Top and bottom padding always stay 2 pt, since unlike iText 7's Cell there is no setter
        // for them.
        cell.setPadding(2f)
        cell.paddingLeft = paddingLeft
        cell.paddingRight = paddingRight
        background?.let { cell.backgroundColor = it.awt }
        val padding = cell.paddingTop + cell.paddingBottom
        if (minHeight > 0f) cell.minimumHeight = minHeight + padding
        val fixedHeight = listOf(height, maxHeight).filter { it > 0f }.minOrNull()
        if (fixedHeight != null) {
            cell.fixedHeight = fixedHeight + padding
            cell.isUseAscender = true
        }
        cell.borderWidthTop = borderWidths[0]
        cell.borderWidthRight = borderWidths[1]
        cell.borderWidthBottom = borderWidths[2]
        cell.borderWidthLeft = borderWidths[3]
        return cell
    }
}

/** Columns share the width in proportion to the given widths; no outer line unless set. */
class Table(pointColumnWidths: FloatArray) : BorderedElement<Table>(0f) {
    private val widths = pointColumnWidths.copyOf()
    private val headerCells = mutableListOf<Cell>()
    private val cells = mutableListOf<Cell>()
    private var fullWidth = false

    constructor(numColumns: Int) : this(FloatArray(numColumns) { 1f })
    constructor(columnWidths: Array<UnitValue>) : this(FloatArray(columnWidths.size) { columnWidths[it].value })

    fun useAllAvailableWidth() = self { fullWidth = true }
    fun addHeaderCell(headerCell: Cell) = self { headerCells += headerCell }
    fun addHeaderCell(content: String) = addHeaderCell(Cell().add(Paragraph(content)))
    fun addCell(cell: Cell) = self { cells += cell }
    fun addCell(content: String) = addCell(Cell().add(Paragraph(content)))

    override fun toElement(parent: TextStyle): Element {
        val style = style(parent)
        val table = PdfPTable(widths)
        if (fullWidth) table.widthPercentage = 100f
        table.headerRows = (headerCells.size + widths.size - 1) / widths.size
        (headerCells + cells).forEach { table.addCell(it.toElement(style)) }
        // Fills the last row with empty copies of OpenPDF's default cell, where iText 7 leaves the
        // unfilled places of that row blank.
        table.completeRow()
        table.tableEvent = object : PdfPTableEvent {
            override fun tableLayout(
                table: PdfPTable, widths: Array<FloatArray>, heights: FloatArray, headerRows: Int, rowStart: Int,
                canvases: Array<PdfContentByte>
            ) {
                val canvas = canvases[PdfPTable.LINECANVAS]
                val left = widths[0].first()
                val right = widths[0].last()
                val top = heights.first()
                val bottom = heights.last()
                val sides = listOf(
                    floatArrayOf(left, top, right, top), floatArrayOf(right, top, right, bottom),
                    floatArrayOf(left, bottom, right, bottom), floatArrayOf(left, bottom, left, top)
                )
                sides.forEachIndexed { i, (x0, y0, x1, y1) ->
                    if (borderWidths[i] > 0f) {
                        canvas.setLineWidth(borderWidths[i])
                        canvas.moveTo(x0, y0)
                        canvas.lineTo(x1, y1)
                        canvas.stroke()
                    }
                }
            }
        }
        return table
    }
}

/** A container; with keep-together its content moves to the next page rather than split. */
class Div : AbstractElement<Div>() {
    private val content = mutableListOf<AbstractElement<*>>()
    private var keepTogether = false

    fun setKeepTogether(keepTogether: Boolean) = self { this.keepTogether = keepTogether }
    fun add(element: AbstractElement<*>) = self { content += element }

    override fun toElement(parent: TextStyle): Element {
        val style = style(parent)
        val box = PdfPCell()
        box.border = Rectangle.NO_BORDER
        box.setPadding(0f)
        content.forEach { box.addElement(it.toElement(style)) }
        val container = PdfPTable(1)
        container.widthPercentage = 100f
        container.keepTogether = keepTogether
        container.addCell(box)
        return container
    }
}

class Image(private val data: ImageData) {
    internal var position: Pair<Float, Float>? = null
    private var fit: Pair<Float, Float>? = null

    /** Keeps the aspect ratio within [fitWidth] × [fitHeight] points. */
    fun scaleToFit(fitWidth: Float, fitHeight: Float) = apply { fit = fitWidth to fitHeight }
    fun setFixedPosition(left: Float, bottom: Float) = apply { position = left to bottom }

    internal fun toLowagie(): com.lowagie.text.Image {
        val image = com.lowagie.text.Image.getInstance(data.bytes)
        fit?.let { (width, height) -> image.scaleToFit(width, height) }
        position?.let { (left, bottom) -> image.setAbsolutePosition(left, bottom) }
        return image
    }
}
