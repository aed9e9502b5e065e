/*
 * Orders triples by their LocalDateTime second element, earliest first, and ignores the other two
 * elements.
 */
package com.example.trackitall.ui.gallery

import java.time.LocalDateTime

internal class ExportLeistungenDateComparator : Comparator<Triple<*, LocalDateTime, *>> {
    override fun compare(
        a: Triple<*, LocalDateTime, *>,
        b: Triple<*, LocalDateTime, *>
    ): Int = compareValues(a.second, b.second)
}
