/*
 * Binds one calendar day cell by showing the day-of-month number and choosing a background
 * drawable from the day's flags. Every call either sets or clears the background, so a container
 * bound again for another date never keeps the previous drawable.
 */
package com.example.trackitall.ui.reisekosten

import android.view.View
import android.widget.TextView
import com.example.trackitall.R
import com.kizitonwose.calendar.view.ViewContainer
import java.time.LocalDate

class DayViewContainer(view: View) : ViewContainer(view) {
    /**
     * Looked up once per container, so each bind only updates text and background.
     */
    private val textView: TextView = view.findViewById(R.id.calendarDayText)

    fun bind(
        date: LocalDate,
        isWorkday: Boolean,
        isArrivalDay: Boolean,
        isDepartureDay: Boolean
    ) {
        textView.text = date.dayOfMonth.toString()

        // Apply styles based on the state
        when {
            // Branch order sets precedence. A workday wins over any travel flag: for example,
            // isWorkday and isArrivalDay both true give workday_circle_bg. The combined
            // arrival-and-departure case must come before the single cases, or it would never
            // match.
            isWorkday -> {
                // Background for workdays
                textView.setBackgroundResource(R.drawable.workday_circle_bg)
            }
            isArrivalDay && isDepartureDay -> {
                // Arrival and departure on the same day
                textView.setBackgroundResource(R.drawable.half_workday_half_travel)
            }
            isArrivalDay -> {
                // Background for arrival
                textView.setBackgroundResource(R.drawable.arrival_day_bg)
            }
            isDepartureDay -> {
                // Background for departure
                textView.setBackgroundResource(R.drawable.departure_day_bg)
            }
            else -> {
                // Default: no background
                textView.background = null
            }
        }
    }
}
