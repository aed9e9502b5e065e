package com.example.trackitall.ui.testlayout

import kotlin.comparisons.compareValues

internal class ParseAzbLogComparator : Comparator<WorkDay> {
    override fun compare(a: WorkDay, b: WorkDay): Int {
        // Sorts WorkDay entries by ascending date.
        return compareValues(a.date, b.date)
    }
}
