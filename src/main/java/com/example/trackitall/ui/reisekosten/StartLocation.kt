/*
 * Returns the fragment's location for a date, queried with the "Start" tag.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate

internal suspend fun startLocation(fragment: ReisekostenFragment, date: LocalDate): String {
    return fragment.getLocationForDate(date, "Start")
}
