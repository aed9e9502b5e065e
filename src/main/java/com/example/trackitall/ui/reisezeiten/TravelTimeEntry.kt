/*
 * Holds one trip: the date, the places, the start and end times as HH:mm text, and the total and
 * paid hours computed from them.
 */
package com.example.trackitall.ui.reisezeiten

import java.time.LocalDate

data class TravelTimeEntry(
    val date: LocalDate,
    val from:String,
    val to: String,
    val startTime: String,        // "HH:mm"
    val endTime: String,          // "HH:mm"
    val travelTimeHours: Double,  // berechnet
    val paidTravelTimeHours: Double, // berechnet mit Abzug
    val vehicle: String,
    val abzugDeaktiviert: Boolean = false
)
