/*
 * Orders start-end time pairs by start time alone; the nullable end is ignored, so equal starts
 * tie.
 */
package com.example.trackitall.ui.home

import java.time.LocalTime

import kotlin.comparisons.compareValues

internal class WorkBlockStartComparator : Comparator<Pair<LocalTime, LocalTime?>> {
    override fun compare(a: Pair<LocalTime, LocalTime?>, b: Pair<LocalTime, LocalTime?>): Int {
        return compareValues(a.first, b.first)
    }
}
