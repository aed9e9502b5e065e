/*
 * Record for one dated day. Most fields are nullable strings, only typ can be reassigned, and
 * arbeitsBloecke defaults to empty.
 */
package com.example.trackitall.ui.home

import java.time.LocalDate

import kotlin.Pair

data class AzbEntry(
    val date: LocalDate,
    val dayName: String,
    val startTime: String?,
    val endTime: String?,
    val pause: String?,
    val totalHours: String?,
    val code: String?,
    val kommentar: String?,
    val info: String?,
    var typ: String,
    val arbeitsBloecke: List<Pair<String, String>> = emptyList()

)
