/*
 * Immutable record of one work day; startTime and endTime may be null.
 */
package com.example.trackitall.ui.testlayout

data class WorkDay(
    val date: String,
    val startTime: String?,
    val endTime: String?,
    val code: String,
    val comment: String,
    val hours: Double,
    val pause: Double
)
