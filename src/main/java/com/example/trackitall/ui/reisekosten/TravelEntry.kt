/*
 * Holds one day's travel record; every field is mutable, and only date and rate have no default.
 */
package com.example.trackitall.ui.reisekosten

import java.time.LocalDate

data class TravelEntry(
    var date: LocalDate,
    var purpose: String = "",
    var country: String = "",
    var from: String = "",
    var to: String = "",
    var rate: Double,
    var isBetriebsbedingteUebernachtung: Boolean = false
)
