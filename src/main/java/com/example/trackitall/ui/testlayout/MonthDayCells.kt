/*
 * For the name "dayInMonth" returns every date of the chosen month in order, e.g. 29 dates for
 * February 2024; other names get an empty list.
 */
package com.example.trackitall.ui.testlayout

import java.time.LocalDate
import java.time.YearMonth

internal class MonthDayCells(private val selectedMonthYear: YearMonth) : (String) -> List<Any?> {
    override fun invoke(itemName: String): List<Any?> =
        if (itemName == "dayInMonth") {
            (1..selectedMonthYear.lengthOfMonth()).map { day ->
                LocalDate.of(selectedMonthYear.year, selectedMonthYear.monthValue, day)
            }
        } else {
            emptyList()
        }
}
