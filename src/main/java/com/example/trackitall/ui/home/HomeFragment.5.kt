package com.example.trackitall.ui.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import android.widget.Button
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import com.example.trackitall.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {
    /**
     * Checks the logged times for the given month (1-12) before the PDF is created.
     */
    fun showPlausibilityCheckDialog(year: Int, month: Int) {
            val inbox = File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
            if (!inbox.exists()) {
                Toast.makeText(context, "Keine Arbeitszeitdaten gefunden!", Toast.LENGTH_SHORT).show()
                return
            }

            val settings = loadSettings()
            // Missing or non-numeric settings fall back to 10 hours per day and 45 per week.
            val maxDailyHours = settings["maxDailyHours"]?.toDoubleOrNull() ?: 10.0
            val maxWeeklyHours = settings["maxWeeklyHours"]?.toDoubleOrNull() ?: 45.0

            val lines = inbox.readLines().filter { it.isNotBlank() }
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

            val dailyWorkHours = mutableMapOf<String, Double>()
            val dailyWorkTimes = mutableMapOf<String, MutableList<String>>()
            val leaveHolidayDays = mutableSetOf<String>()

            lines.forEach {
                // Each entry must have exactly four fields separated by "; ": type, date, time and
                // leave type. Any other line is ignored.
                val parts = it.split("; ")
                if (parts.size == 4) {
                    val type = parts[0]
                    val date = parts[1]
                    val time = parts[2]
                    val leaveType = parts[3]

                    if (type == "Feiertag") {
                        leaveHolidayDays.add(date)
                    } else if (leaveType in listOf("Urlaub", "Überzeit", "Krankheit")) {
                        leaveHolidayDays.add(date)
                    }

                    if (type == "Start" || type == "Stop") {
                        dailyWorkTimes.computeIfAbsent(date) { mutableListOf() }.add(time)
                    }
                }
            }

            dailyWorkTimes.forEach { (date, times) ->
                if (times.size >= 2) {
                    try {
                        val start = timeFormat.parse(times.first())
                        val end = timeFormat.parse(times.last())
                        if (start != null && end != null) {
                            // Milliseconds to hours, e.g. 08:00 to 17:30 is 34,200,000 ms / 1000 /
                            // 60 / 60 = 9.5. A last time earlier than the first gives a negative
                            // value.
                            val hours = (end.time - start.time) / 1000.0 / 60 / 60
                            dailyWorkHours[date] = hours
                        }
                    } catch (e: Exception) { }
                }
            }

            val weeklyWorkHours = mutableMapOf<String, Double>()
            // DAY_OF_WEEK is set last, so the date moves to the Monday of the week holding the
            // 1st. That Monday may fall in the previous month.
            val calendarTest = Calendar.getInstance().apply {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            }

            val usedWeeks = mutableSetOf<Int>()
            // The offsets -2..6 cover every week that can overlap the month. Weeks without a day
            // in the month are filtered out below.
            for (weekOffset in -2..6) {
                val weekCal = calendarTest.clone() as Calendar
                weekCal.add(Calendar.WEEK_OF_YEAR, weekOffset)

                val weekEnd = weekCal.clone() as Calendar
                weekEnd.add(Calendar.DAY_OF_MONTH, 6)

                val containsTargetMonth = (0..6).any {
                    val probe = weekCal.clone() as Calendar
                    probe.add(Calendar.DAY_OF_MONTH, it)
                    probe.get(Calendar.MONTH) == month - 1 && probe.get(Calendar.YEAR) == year
                }

                // A week is only totalled once its last day is not after now, so the running week
                // is never checked.
                if (containsTargetMonth && !weekEnd.after(Calendar.getInstance())) {
                    // The dedupe key is the year times 100 plus the week number, e.g. week 5 gives
                    // year * 100 + 5.
                    val yearWeek = weekCal.get(Calendar.YEAR) * 100 + weekCal.get(Calendar.WEEK_OF_YEAR)
                    if (yearWeek !in usedWeeks) {
                        usedWeeks.add(yearWeek)
                        var totalHours = 0.0
                        for (i in 0..6) {
                            val day = weekCal.clone() as Calendar
                            day.add(Calendar.DAY_OF_MONTH, i)
                            // The key must use the same dd.MM.yyyy pattern as the log's date
                            // field, or every lookup adds 0.0.
                            val dateStr = dateFormat.format(day.time)
                            totalHours += dailyWorkHours[dateStr] ?: 0.0
                        }
                        val label = "KW ${weekCal.get(Calendar.WEEK_OF_YEAR)} (" +
                                "${dateFormat.format(weekCal.time)} - ${dateFormat.format(weekEnd.time)})"
                        weeklyWorkHours[label] = totalHours
                    }
                }
            }

            val missingWorkdays = mutableListOf<String>()
            val monthCal = Calendar.getInstance().apply {
                // Tag zuerst auf 1 setzen, damit kein Überlauf in den Folgemonat entsteht
                set(Calendar.DAY_OF_MONTH, 1)
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month - 1)
            }
            val lastDay = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (day in 1..lastDay) {
                monthCal.set(Calendar.DAY_OF_MONTH, day)
                val dateStr = dateFormat.format(monthCal.time)
                val dayOfWeek = monthCal.get(Calendar.DAY_OF_WEEK)
                // Saturdays and Sundays are never reported as missing.
                if (dayOfWeek in listOf(Calendar.SATURDAY, Calendar.SUNDAY)) continue
                // A weekday counts as covered only by computed hours or a holiday/leave entry.
                if (dateStr !in dailyWorkHours.keys && dateStr !in leaveHolidayDays) {
                    missingWorkdays.add(dateStr)
                }
            }

            // The log can hold other months, so only dates inside the requested month are checked
            // against the daily limit.
            val dailyWarnings = dailyWorkHours.filter { (date, hours) ->
                val isInMonth = dateFormat.parse(date)?.let { parsed ->
                    val cal = Calendar.getInstance().apply { time = parsed }
                    cal.get(Calendar.MONTH) == month - 1 && cal.get(Calendar.YEAR) == year
                } ?: false
                isInMonth && hours > maxDailyHours
            }

            val weeklyWarnings = weeklyWorkHours.filterValues { it > maxWeeklyHours }

            // With nothing to report, the PDF is generated straight away and no dialog is shown.
            if (dailyWarnings.isEmpty() && weeklyWarnings.isEmpty() && missingWorkdays.isEmpty()) {
                generatePDF(requireContext(), year, month)
                return
            }
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_plausibility_card, null)
            val textMessage = view.findViewById<TextView>(R.id.textPlausibilityMessage)
            val buttonContinue = view.findViewById<Button>(R.id.buttonContinue)
            val buttonCorrect = view.findViewById<Button>(R.id.buttonCorrect)
            // Monatsnamen schöner darstellen
            val monthName = SimpleDateFormat("MMMM", Locale.GERMAN)
                .format(Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.MONTH, month - 1)
                }.time)
                .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.GERMAN) else it.toString() }
            val selectedMonthYear = "$monthName $year"

            val messageBuilder = StringBuilder()
            messageBuilder.append("🗓️ Plausibilitätsprüfung für $selectedMonthYear\n\n")
            if (dailyWarnings.isNotEmpty()) {
                messageBuilder.append("❌ Überschreitung täglicher Arbeitszeit:\n")
                dailyWarnings.forEach { (date, hours) ->
                    messageBuilder.append("• $date: ${"%.2f".format(hours)} Std.\n")
                }
            }
            if (weeklyWarnings.isNotEmpty()) {
                messageBuilder.append("\n❌ Überschreitung Wochenarbeitszeit:\n")
                weeklyWarnings.forEach { (kw, hours) ->
                    messageBuilder.append("• $kw: ${"%.2f".format(hours)} Std.\n")
                }
            }
            if (missingWorkdays.isNotEmpty()) {
                messageBuilder.append("\n❌ Fehlende Einträge:\n")
                missingWorkdays.forEach { messageBuilder.append("• $it\n") }
            }
            if (dailyWarnings.isEmpty() && weeklyWarnings.isEmpty() && missingWorkdays.isEmpty()) {
                messageBuilder.append("✅ Keine Unregelmäßigkeiten erkannt.")
            }
            textMessage.text = messageBuilder.toString()
            // Not cancelable, so the dialog only closes through one of its two buttons.
            val dialog = AlertDialog.Builder(requireContext())
                .setView(view)
                .setCancelable(false)
                .create()

            // Transparenten Hintergrund setzen
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            buttonContinue.setOnClickListener {
                dialog.dismiss()
                generatePDF(requireContext(), year, month)
            }

            buttonCorrect.setOnClickListener {
                dialog.dismiss()
                Toast.makeText(requireContext(), "Bitte AZB prüfen und manuell korrigieren.", Toast.LENGTH_SHORT).show()
            }

            dialog.show()
        }

        private fun generatePDF(context: Context, year: Int, month: Int) {
            CoroutineScope(Dispatchers.Main).launch {
                generatePDFAsync(context, this@HomeFragment, year, month)
            }
        }
        private fun sendEmailWithPDF(pdfFile: File, emailText: String, emailAddress: String) {
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                putExtra(Intent.EXTRA_SUBJECT, "Arbeitszeitbericht")
                putExtra(Intent.EXTRA_TEXT, emailText)

                // The authority must match a FileProvider declared for packageName + ".provider",
                // otherwise getUriForFile throws.
                val fileUri: Uri = FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.provider",
                    pdfFile
                )

                putExtra(Intent.EXTRA_STREAM, fileUri)
                // Lets the receiving mail app read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Toasts brauchen den UI-Thread
            requireActivity().runOnUiThread {
                try {
                    startActivity(Intent.createChooser(emailIntent, "E-Mail senden..."))
                    Toast.makeText(context, "E-Mail wird vorbereitet...", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "Fehler beim Senden der E-Mail.", Toast.LENGTH_SHORT).show()
                }
            }
        }
        private fun loadWeeklyHours(): Double {
            val settings = loadSettings()
            // Falls back to 40 hours when the setting is missing or not numeric.
            return settings["Wochenstunden laut Arbeitsvertrag"]?.toDoubleOrNull() ?: 40.0
        }
    }
