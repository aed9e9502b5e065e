/*
 * Orders pairs of doubles so the largest first value comes first; second values never affect the
 * order.
 */
package com.example.trackitall.ui.home

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

// Sorts pairs by their first value in descending order.
class BreakRuleLimitDescendingComparator : Comparator<Pair<Double, Double>> {
    override fun compare(a: Pair<Double, Double>, b: Pair<Double, Double>): Int {
        // The arguments are swapped to sort descending.
        return compareValues(b.first, a.first)
    }
}
