/*
 * Sorts travel entries by their date in ascending order; a null entry throws.
 */
package com.example.trackitall.ui.reisekosten

import java.util.Comparator

import kotlin.comparisons.compareValues

class WorkDaysDateComparator<T: TravelEntry?> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(a!!.date, b!!.date)
    }
}
