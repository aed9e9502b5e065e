/*
 * Predicate matching lines whose first ';'-separated field equals dateStr exactly.
 */
package com.example.trackitall.ui.reisekosten

internal class TravelOverrideMatcher(private val dateStr: String) : (String) -> Boolean {
    override fun invoke(it: String) = it.startsWith("$dateStr;")
}
