/*
 * Orders travel entries by their date field in ascending natural order.
 */
package com.example.trackitall.ui.reisekosten

import java.util.Comparator

import kotlin.comparisons.compareValues

class TravelEntryDateComparator<T : TravelEntry?> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        // Ascending by date; either entry being null throws.
        return compareValues(a!!.date, b!!.date)
    }
}
