package com.example.trackitall.ui.testlayout

import java.time.Duration
import java.time.LocalTime
import java.time.format.DateTimeFormatter

 fun calculateWorkHours(start: String, end: String): Double {
    return try {
        val formatter = DateTimeFormatter.ofPattern("HH:mm")
        val startTime = LocalTime.parse(start, formatter)
        val endTime = LocalTime.parse(end, formatter)
        val duration = Duration.between(startTime, endTime)
        // Converts minutes to hours: 08:00 to 12:30 gives 4.5. An end before the start gives a
        // negative value.
        duration.toMinutes() / 60.0
    } catch (e: Exception) {
        // A time that doesn't match HH:mm, such as "8:00", yields 0.0.
        0.0
    }
}
