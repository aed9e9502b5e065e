package com.example.trackitall.ui.testlayout

import kotlin.comparisons.compareValues

internal class ParseAzbLogComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Sorts WorkDay entries by ascending date; anything else throws ClassCastException.
        return compareValues((a as WorkDay).date, (b as WorkDay).date)
    }
}
