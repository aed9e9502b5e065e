// Stand-in for iText 7.1's com.itextpdf.layout.property (TextAlignment, UnitValue), mapped to
// OpenPDF's alignments and relative column widths. Only the members that the app calls.
package com.itextpdf.layout.property

import com.lowagie.text.Element

/**
 * Lacks iText 7's JUSTIFIED and JUSTIFIED_ALL.
 */
enum class TextAlignment(internal val element: Int) {
    LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT)
}

/** A percentage; table columns share the width in proportion to these values. */
class UnitValue private constructor(internal val value: Float) {
    companion object {
        @JvmStatic
        fun createPercentArray(values: FloatArray) = Array(values.size) { UnitValue(values[it]) }
    }
}
