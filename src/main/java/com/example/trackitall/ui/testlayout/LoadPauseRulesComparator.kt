package com.example.trackitall.ui.testlayout

import kotlin.comparisons.compareValues

/**
 * Orders pairs by their Double first element; anything else throws ClassCastException.
 */
internal class LoadPauseRulesComparator<T> : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((a as Pair<Double, *>).first, (b as Pair<Double, *>).first)
    }
}
