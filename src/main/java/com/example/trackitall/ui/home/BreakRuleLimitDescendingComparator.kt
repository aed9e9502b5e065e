package com.example.trackitall.ui.home

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

// Sorts pairs by their first value in descending order.
class BreakRuleLimitDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // The arguments are swapped to sort descending, so null first values sort last. Elements
        // that are not Pairs throw ClassCastException.
        return compareValues((b as Pair<*, *>).first as Double?, (a as Pair<*, *>).first as Double?)
    }
}
