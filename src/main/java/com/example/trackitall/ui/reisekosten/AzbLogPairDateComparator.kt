/*
 * Orders date-keyed pairs by date alone; pairs with equal dates compare as equal.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate

class AzbLogPairDateComparator<T> : Comparator<Pair<LocalDate, T>> {
    override fun compare(a: Pair<LocalDate, T>, b: Pair<LocalDate, T>): Int =
        compareValues(a.first, b.first)
}
