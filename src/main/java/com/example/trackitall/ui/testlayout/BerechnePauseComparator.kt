package com.example.trackitall.ui.testlayout

import kotlin.comparisons.compareValues

/**
 * Orders pairs by their Double first element.
 */
internal class BerechnePauseComparator : Comparator<Pair<Double, Double>> {
    override fun compare(a: Pair<Double, Double>, b: Pair<Double, Double>): Int {
        return compareValues(a.first, b.first)
    }
}
