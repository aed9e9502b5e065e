/*
 * Orders semicolon-separated lines newest first by parsing the text before the first ';' as a date
 * with the given formatter.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Comparator

import kotlin.comparisons.compareValues

class DateLineDescendingComparator<T : String?>(private val formatter: DateTimeFormatter) :
    Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        // Null or unparsable lines fall back to LocalDate.MIN, so they sort after every dated
        // line.
        val dateB = try {
            LocalDate.parse(b!!.split(";")[0], formatter)
        } catch (e: Exception) {
            LocalDate.MIN
        }
        val dateA = try {
            LocalDate.parse(a!!.split(";")[0], formatter)
        } catch (e: Exception) {
            LocalDate.MIN
        }
        return compareValues(dateB, dateA)
    }
}
