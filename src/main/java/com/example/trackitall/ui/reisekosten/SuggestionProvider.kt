/*
 * Lists the current month and the two before it as German month names with two-digit years, newest
 * first.
 */
package com.example.trackitall.ui.reisekosten

import java.util.Calendar

object SuggestionProvider {
    fun getRecentMonths(): List<String> {
        val cal = Calendar.getInstance()
        val monthsArray = arrayOf(
            "Januar", "Februar", "März", "April", "Mai", "Juni",
            "Juli", "August", "September", "Oktober", "November", "Dezember"
        )
        val suggestions = mutableListOf<String>()
        for (i in 0..2) {
            val month = cal.get(Calendar.MONTH)
            // The year modulo 100 is not zero-padded, so a year ending in 05 gives "5"; stepping
            // back from January rolls into the previous year.
            val year = cal.get(Calendar.YEAR) % 100
            val formatted = "${monthsArray[month]} $year"
            suggestions.add(formatted)
            cal.add(Calendar.MONTH, -1)
        }
        return suggestions
    }
}
