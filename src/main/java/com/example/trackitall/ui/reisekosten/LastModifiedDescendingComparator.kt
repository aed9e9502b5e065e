/*
 * Orders files newest first by comparing lastModified timestamps with the arguments swapped.
 */
package com.example.trackitall.ui.reisekosten

import java.io.File
import java.util.Comparator

import kotlin.comparisons.compareValues

class LastModifiedDescendingComparator<T : File?> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues(b!!.lastModified(), a!!.lastModified())
    }
}
