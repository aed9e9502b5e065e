// Stand-in for iText 7's com.itextpdf.kernel.geom (Rectangle, PageSize): sizes in points, PDF
// coordinates (origin bottom left). Only the members that the app calls.
package com.itextpdf.kernel.geom

open class Rectangle(x: Float, y: Float, val width: Float, val height: Float) {
    val left = x
    val bottom = y
    val right get() = left + width
    val top get() = bottom + height
}

class PageSize(width: Float, height: Float) : Rectangle(0f, 0f, width, height) {
    /** The same size turned to landscape: width and height swapped. */
    fun rotate() = PageSize(height, width)

    internal fun toLowagie() = com.lowagie.text.Rectangle(width, height)

    companion object {
        @JvmField val A4 = PageSize(595f, 842f)
        @JvmField val A5 = PageSize(420f, 595f)
        @JvmField val LETTER = PageSize(612f, 792f)
    }
}
