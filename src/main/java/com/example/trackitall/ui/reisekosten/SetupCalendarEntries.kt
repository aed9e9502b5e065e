/*
 * Builds one travel entry for each buffered day, marks the purposes, trims the list to the
 * displayed month and stores it on the fragment. Each day takes its override if there is one,
 * otherwise a work-day entry with the full rate and looked-up locations, otherwise a blank
 * zero-rate entry. The trimmed list is passed to fetchAllCountries with a SetupCalendarUpdate
 * callback before it becomes the displayed list.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setupCalendarEntries(
    daysWithBuffer: List<LocalDate>,
    fragment: ReisekostenFragment,
    overrides: MutableMap<LocalDate, TravelEntry>,
    workDaysDates: List<LocalDate>,
    workDays: List<TravelEntry>,
    vollerSpesensatz: Double,
    yearMonth: YearMonth,
) {
    val bufferedEntries = buildList {
        daysWithBuffer.forEach { date ->
            val entry = when {
                // Overrides take priority over work-day data; the !! cannot fail here because the
                // key was just checked.
                overrides.containsKey(date) -> overrides[date]!!
                workDaysDates.contains(date) -> {
                    // Locations are read on the IO dispatcher one day at a time, so each work day
                    // costs two sequential lookups.
                    val startLocation = withContext(Dispatchers.IO) { startLocation(fragment, date) }
                    val endLocation = withContext(Dispatchers.IO) { endLocation(fragment, date) }
                    val originalPurpose = workDays.find { it.date == date }?.purpose ?: "Normal"
                    // A work day with no matching entry, or one whose purpose is "Normal", shows
                    // as "Übernachtung"; any other purpose is kept.
                    val displayPurpose = if (originalPurpose == "Normal") "Übernachtung" else originalPurpose
                    TravelEntry(
                        date = date,
                        purpose = displayPurpose,
                        country = "",
                        from = startLocation,
                        to = endLocation,
                        rate = vollerSpesensatz,
                        isBetriebsbedingteUebernachtung = false
                    )
                }
                else -> TravelEntry(
                    date = date,
                    purpose = "",
                    country = "",
                    from = "",
                    to = "",
                    rate = 0.0,
                    isBetriebsbedingteUebernachtung = false
                )
            }
            add(entry)
        }
    }

    // Buffer days outside the displayed month are dropped after marking
    val markedEntries = fragment.markTravelPurposes(bufferedEntries.toMutableList(), overrides).filter {
        it.date.month == yearMonth.month && it.date.year == yearMonth.year
    }

    fragment.fetchAllCountries(markedEntries, SetupCalendarUpdate(fragment, markedEntries))
    // The same filtered list instance goes to both the country fetch and the displayed entries.
    fragment.displayedTravelEntries = markedEntries
}
