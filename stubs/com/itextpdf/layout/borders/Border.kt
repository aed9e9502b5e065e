// Stand-in for iText 7's com.itextpdf.layout.borders (Border, SolidBorder): a solid black line of
// a width in points. Only the members that the app calls.
package com.itextpdf.layout.borders

open class Border internal constructor(internal val width: Float) {
    /**
     * NO_BORDER is a zero-width border here, while iText 7's is null.
     */
    companion object {
        /** No line. */
        @JvmField val NO_BORDER = Border(0f)
    }
}

class SolidBorder(width: Float) : Border(width)
