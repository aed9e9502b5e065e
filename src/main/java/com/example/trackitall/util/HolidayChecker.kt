/*
 * Decides whether a date is a public holiday for a country and optional region. Definitions are
 * read once from a CSV asset into an in-memory list that both lookups share. Each lookup loads the
 * list if needed, then tests every definition for country, region and date rule. Fixed rules
 * compare month and day, and Easter rules add a day offset to the Easter Sunday of the date's
 * year. isHoliday only reports whether there is a match, while getHolidayInfo also returns the
 * name of the first match in file order.
 */
package com.example.trackitall.util

import android.content.Context
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object HolidayChecker {

    /**
     * Filled only by loadHolidaysFromAssets and kept for the life of the process.
     */
    private val holidays = mutableListOf<HolidayDefinition>()

    fun loadHolidaysFromAssets(context: Context) {
        // Loads only once, but if the asset has no valid rows the list stays empty and the file is
        // read again on every call.
        if (holidays.isNotEmpty()) return
        val inputStream = context.assets.open("feiertage_definitionen.csv")
        val reader = inputStream.bufferedReader()
        reader.readLine() // Kopfzeile überspringen

        reader.forEachLine { line: String ->
            val tokens = line.split(",")
            // Rows without exactly six comma-separated fields are skipped, so names cannot contain
            // commas. A non-numeric admin level throws NumberFormatException.
            if (tokens.size == 6) {
                holidays.add(
                    HolidayDefinition(
                        name = tokens[0].trim(),
                        countryCode = tokens[1].trim(),
                        adminCode = tokens[2].trim(),
                        adminLevel = tokens[3].trim().toInt(),
                        type = tokens[4].trim(),
                        rule = tokens[5].trim()
                    )
                )
            }
        }
    }

    fun isHoliday(
        context: Context,
        date: LocalDate,
        countryCode: String,
        adminCode1: String?,
        adminCode2: String?
    ): Boolean {
        loadHolidaysFromAssets(context)
        val year = date.year
        val monthDay = date.format(DateTimeFormatter.ofPattern("MM-dd"))
        val easter = calculateEasterSunday(year)

        // Region test: "ALL" matches any region. Otherwise the level picks whether adminCode1 or
        // adminCode2 must equal the code exactly, and a null code matches no regional row.
        return holidays.any { holiday ->
            holiday.countryCode.equals(countryCode, ignoreCase = true) &&
                (holiday.adminCode == "ALL" ||
                    (holiday.adminLevel == 1 && holiday.adminCode == adminCode1) ||
                    (holiday.adminLevel == 2 && holiday.adminCode == adminCode2)) &&
                when (holiday.type) {
                    "fixed" -> holiday.rule == monthDay
                    "easter" -> {
                        // Offsets such as "+1" or "-2" parse as signed day counts, and an
                        // unparseable rule counts as no match.
                        val offsetDays = holiday.rule.toIntOrNull() ?: return@any false
                        val holidayDate = easter.plusDays(offsetDays.toLong())
                        holidayDate == date
                    }
                    else -> false
                }
        }
    }

    data class HolidayResult(val isHoliday: Boolean, val name: String? = null)

    fun getHolidayInfo(
        context: Context,
        date: LocalDate,
        countryCode: String,
        adminCode1: String?,
        adminCode2: String?
    ): HolidayResult {
        loadHolidaysFromAssets(context)
        val year = date.year
        val monthDay = date.format(DateTimeFormatter.ofPattern("MM-dd"))
        val easter = calculateEasterSunday(year)

        val match = holidays.firstOrNull { holiday ->
            holiday.countryCode.equals(countryCode, ignoreCase = true) &&
                (holiday.adminCode == "ALL" ||
                    (holiday.adminLevel == 1 && holiday.adminCode == adminCode1) ||
                    (holiday.adminLevel == 2 && holiday.adminCode == adminCode2)) &&
                when (holiday.type) {
                    "fixed" -> holiday.rule == monthDay
                    "easter" -> {
                        val offset = holiday.rule.toIntOrNull() ?: return@firstOrNull false
                        date == easter.plusDays(offset.toLong())
                    }
                    else -> false
                }
        }

        return if (match != null) {
            HolidayResult(true, match.name)
        } else {
            HolidayResult(false)
        }
    }

    /**
     * Computes Gregorian Easter in integer arithmetic. For 2024: a=10, b=20, c=24, h=4, l=5 and
     * m=0, so month = 123/31 = 3 and day = 123%31+1 = 31.
     */
    private fun calculateEasterSunday(year: Int): LocalDate {
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val d = b / 4
        val e = b % 4
        val f = (b + 8) / 25
        val g = (b - f + 1) / 3
        val h = (19 * a + b - d - g + 15) % 30
        val i = c / 4
        val k = c % 4
        val l = (32 + 2 * e + 2 * i - h - k) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val month = (h + l - 7 * m + 114) / 31
        val day = ((h + l - 7 * m + 114) % 31) + 1
        return LocalDate.of(year, month, day)
    }
}
