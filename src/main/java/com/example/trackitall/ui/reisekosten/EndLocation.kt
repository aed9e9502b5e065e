/*
 * Returns the fragment's location for a date, queried with the "Stop" tag.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate

internal suspend fun endLocation(fragment: ReisekostenFragment, date: LocalDate): String {
    return fragment.getLocationForDate(date, "Stop")
}
