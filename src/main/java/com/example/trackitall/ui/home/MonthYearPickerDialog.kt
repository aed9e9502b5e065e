package com.example.trackitall.ui.home

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MonthYearPickerDialog(
    context: Context,
    private val listener: DatePickerDialog.OnDateSetListener,
    year: Int,
    month: Int
) : DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, month, 1) {
    init {
        // Hide the day spinner so only month and year can be picked
        val daySpinnerId = context.resources.getIdentifier("android:id/day", null, null)
        val dayPicker = this.datePicker.findViewById<android.view.View>(daySpinnerId)
        dayPicker.visibility = android.view.View.GONE
        // Set here because onDateChanged only fires on later changes.
        updateTitle(year, month)
    }

    override fun onDateChanged(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        super.onDateChanged(view, year, month, dayOfMonth)
        updateTitle(year, month)
    }

    private fun updateTitle(year: Int, month: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        // Day 1, so that today's day (e.g. the 31st) does not roll a shorter month over.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // Month is zero-based as in Calendar, so 0 is January.
        calendar.set(Calendar.MONTH, month)
        val format = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        setTitle(format.format(calendar.time))
    }
}
