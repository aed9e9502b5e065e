package com.example.trackitall.ui.home

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Properties

class HomeFragment : Fragment() {

    // Timestamp und Event speichern
    private fun logEvent(event: String, date: String, time: String, category: String) {
        // Fields are joined with "; " in the order event, date, time, category. getCategory reads
        // the category back as index 3 after splitting on the same separator.
        val logEntry = "$event; $date; $time; $category"
        val azbLogFile =
            File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")

        try {
            if (!azbLogFile.exists()) {
                azbLogFile.createNewFile()
            }

            // Reads the whole file to check its last character. A file that is non-empty and has
            // no trailing newline gets one first, so the new entry starts on its own line.
            val lastEntryExists = azbLogFile.length() > 0 && !azbLogFile.readText().endsWith("\n")

            FileWriter(azbLogFile, true).use { writer ->
                if (lastEntryExists) {
                    writer.append("\n")  // Add a newline if the last line was incomplete
                }
                writer.append(logEntry).append('\n') // Add the new entry with a newline
            }
        } catch (e: IOException) {
            Log.e("HomeFragment", "Error writing to AZB log file", e)
        }

// Aktualisiere die verbleibenden Urlaubstage, wenn das Event "Urlaub" ist
        if (event == "Urlaub") {
            // The deduction depends on the event name, not the category.
            updateRemainingVacationDays(-1)
        }

// Standort nur für relevante Events speichern (keine Systemkategorien)
        if (category !in listOf("Feiertag", "Krankheit", "Überzeit", "Urlaub")) {
            getCurrentLocation { location ->
                val regionLogEntry =
                    "$event; $date; $time; Location: ${location.ifEmpty { "Region: ${getCurrentRegion()}" }}"
                val regionLogFile = File(
                    requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    "azb_geolog.txt"
                )

                try {
                    if (!regionLogFile.exists()) {
                        regionLogFile.createNewFile()
                    }
                    // appendLine ends every geolog entry with a newline, so no trailing-newline
                    // check is done here.
                    FileWriter(regionLogFile, true).use {
                        it.appendLine(regionLogEntry)
                    }
                } catch (e: IOException) {
                    Log.e("HomeFragment", "Error writing to Region log file", e)
                }
            }
        }
    }

    private fun loadSettings(): Map<String, String> {
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")
        val settingsProperties = Properties()
        val settings = mutableMapOf<String, String>()

        // Hier holen wir uns die SharedPreferences
        val sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

        // Versuche die Datei zu laden
        try {
            // Wenn die Datei nicht existiert, verwenden wir nur SharedPreferences
            if (!settingsFile.exists()) {
                Log.w("HomeFragment", "⚠️ settings_log.txt existiert nicht, SharedPreferences als Fallback!")
            } else {
                FileInputStream(settingsFile).use { fis ->
                    InputStreamReader(fis, Charsets.UTF_8).use { reader ->
                        settingsProperties.load(reader)
                    }
                }
                Log.d("HomeFragment", "📥 Einstellungen aus Datei geladen: $settingsProperties")
            }

            // Wenn Daten fehlen, versuche sie aus SharedPreferences zu laden
            settings["Name"] = settingsProperties.getProperty("Name", sharedPreferences.getString("Name", "") ?: "")
            settings["Vorname"] = settingsProperties.getProperty("Vorname", sharedPreferences.getString("Vorname", "") ?: "")
            settings["Personalkategorie"] = settingsProperties.getProperty(
                "Personalkategorie",
                sharedPreferences.getString("Personalkategorie", "Angestellter") ?: ""
            )
            settings["Beschäftigungsgrad in %"] = settingsProperties.getProperty(
                "Beschäftigungsgrad in %",
                sharedPreferences.getString("Beschäftigungsgrad in %", "100") ?: ""
            )
            settings["Wochenstunden laut Arbeitsvertrag"] = settingsProperties.getProperty(
                "Wochenstunden laut Arbeitsvertrag",
                sharedPreferences.getString("Wochenstunden laut Arbeitsvertrag", "40") ?: ""
            )
            settings["Urlaubstage pro Jahr"] = settingsProperties.getProperty(
                "Urlaubstage pro Jahr",
                sharedPreferences.getString("Urlaubstage pro Jahr", "30") ?: ""
            )
            settings["davon verbleibend"] = settingsProperties.getProperty(
                "davon verbleibend",
                sharedPreferences.getString("davon verbleibend", "30") ?: ""
            )
            settings["Standard-Empfänger-Email"] = settingsProperties.getProperty(
                "Standard-Empfänger-Email",
                sharedPreferences.getString("Standard-Empfänger-Email", "") ?: ""
            )
            settings["Standard-Email-Text"] = settingsProperties.getProperty(
                "Standard-Email-Text",
                sharedPreferences.getString("Standard-Email-Text", "") ?: ""
            )
            settings["maxDailyHours"] = settingsProperties.getProperty(
                "maxDailyHours",
                sharedPreferences.getString("maxDailyHours", "10") ?: ""
            )
            settings["maxWeeklyHours"] = settingsProperties.getProperty(
                "maxWeeklyHours",
                sharedPreferences.getString("maxWeeklyHours", "45") ?: ""
            )
            settings["Pausenregelungen"] = settingsProperties.getProperty(
                "Pausenregelungen",
                sharedPreferences.getString("Pausenregelungen", "6 Std. = 0.5h Pause;9 Std. = 0.75h Pause") ?: ""
            )

            // These three flags come only from SharedPreferences, never from the file.
            val useActualEndTime = sharedPreferences.getBoolean("UseActualEndTime", true)
            val showPauseInReport = sharedPreferences.getBoolean("ShowPauseInReport", false)
            val noBreakDeduction = sharedPreferences.getBoolean("NoBreakDeduction", false)

            settings["UseActualEndTime"] = useActualEndTime.toString()
            settings["ShowPauseInReport"] = showPauseInReport.toString()
            settings["NoBreakDeduction"] = noBreakDeduction.toString()

            Log.d("HomeFragment", "✅ Erfolgreich geladene Einstellungen: $settings")

        } catch (e: Exception) {
            Log.e("HomeFragment", "❌ Fehler beim Laden der Einstellungen: ${e.message}")
        }

        return settings
    }




    private fun updateRemainingVacationDays(days: Int) {
        val settingsFile = File(context?.filesDir, "settings_log.txt")

        if (!settingsFile.exists()) {
            Log.e("HomeFragment", "Settings file does not exist")
            return
        }

        try {
            val settingsLines = settingsFile.readLines()
            val updatedLines = mutableListOf<String>()
            var updated = false

            for (line in settingsLines) {
                if (line.startsWith("davon verbleibend=")) {
                    // A value that isn't an integer leaves the whole function here, so the file is
                    // not rewritten.
                    val currentDays = line.substringAfter("=").toIntOrNull() ?: return
                    val newDays = currentDays + days
                    updatedLines.add("davon verbleibend=$newDays")
                    updated = true
                } else {
                    updatedLines.add(line)
                }
            }

            // With no such line, the delta itself is appended. For example, one vacation day
            // writes "davon verbleibend=-1".
            if (!updated) {
                updatedLines.add("davon verbleibend=$days")
            }

            // Rewrites the whole file in its original line order. Only the matching line changes.
            settingsFile.bufferedWriter().use { writer ->
                updatedLines.forEach { writer.write(it); writer.newLine() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("HomeFragment", "Error updating settings file", e)
        }
    }

    private fun calculateBreakTime(workTime: Double): Double {
        val settings = loadSettings()

        // Only "true", in any case, turns deduction off.
        val noBreakDeduction = settings["NoBreakDeduction"]?.toBoolean() ?: false
        if (noBreakDeduction) {
            Log.d("calculateBreakTime", "🔹 Pausenabzug deaktiviert – Rückgabe: 0.0h")
            return 0.0
        }

        val breakRules = settings["Pausenregelungen"] ?: ""
        Log.d("calculateBreakTime", "📥 Geladene Pausenregelungen: $breakRules")

        if (breakRules.isEmpty()) {
            Log.e("calculateBreakTime", "⚠️ Keine gespeicherten Pausenregeln gefunden – Standardwerte setzen.")
            // These thresholds match the default "Pausenregelungen" string.
            return when {
                workTime >= 9 -> 0.75
                workTime >= 6 -> 0.5
                else -> 0.0
            }
        }

        // Each rule has the form "<hours> Std. = <break>h Pause". For example, "6 Std. = 0.5h
        // Pause" becomes (6.0, 0.5). Rules that don't parse are dropped, and if none parse, the
        // result is 0.0.
        val parsedRules = breakRules.split(";").mapNotNull {
            val parts = it.split(" Std. = ")
            if (parts.size == 2) {
                val limit = parts[0].replace(" Std.", "").trim().toDoubleOrNull()
                val breakDuration = parts[1].replace("h Pause", "").trim().toDoubleOrNull()
                if (limit != null && breakDuration != null) Pair(limit, breakDuration) else null
            } else null
        }

        // Highest threshold first, so the largest applicable rule wins
        for ((limit, breakDuration) in parsedRules.sortedByDescending { it.first }) {
            if (workTime >= limit) return breakDuration
        }
        return 0.0
    }






    private fun subtractBreakTime(endTime: String, breakTime: Double): String {
        // Falls "Pause abziehen: Nein" gesetzt ist, gibt es keine Berechnung mehr
        val context = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val noBreakDeduction = context.getBoolean("NoBreakDeduction", false)

        // This reads the flag directly from SharedPreferences, as loadSettings also does, so the
        // file cannot override it.
        if (noBreakDeduction) {
            Log.d("subtractBreakTime", "🚀 Keine Pause abgezogen, Endzeit bleibt gleich: $endTime")
            return endTime // Falls aktiviert, bleibt die Endzeit unverändert
        }

        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())

        return try {
            val endTimeDate = sdf.parse(endTime) ?: return endTime
            val calendar = Calendar.getInstance()
            calendar.time = endTimeDate

            // Truncates to whole minutes. For example, 0.75 gives 45 and 0.51 gives 30.
            val breakTimeInMinutes = (breakTime * 60).toInt()
            // The parsed time carries no real date, so going past midnight wraps. For example,
            // "00:20" minus 30 minutes formats as "23:50".
            calendar.add(Calendar.MINUTE, -breakTimeInMinutes)

            val adjustedEndTime = sdf.format(calendar.time)

            adjustedEndTime
        } catch (e: ParseException) {
            Log.e("subtractBreakTime", "❌ Fehler beim Berechnen der Endzeit: $endTime", e)
            endTime // Falls Fehler, gib die originale Endzeit zurück
        }
    }



    private fun getCategory(date: String, logEntries: List<String>): String {
        val entry = logEntries.firstOrNull { it.contains(date) }
        // Takes the first line that contains the date anywhere, not only in the date field. No
        // match, or a line with fewer than four fields, yields "Normal".
        return entry?.split("; ")?.getOrNull(3) ?: "Normal"
    }



    private fun calculateWorkTime(start: String, stop: String): Double {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())  // Format of the time input

        return try {
            // An unparsable time yields 0.0.
            val startTime = sdf.parse(start) ?: return 0.0
            val stopTime = sdf.parse(stop) ?: return 0.0
            val diffInMillis = stopTime.time - startTime.time
            // Integer division drops seconds. For example, 08:00 to 16:30 gives 510 minutes, which
            // is 8.5 hours. A stop before start gives a negative value.
            val diffInMinutes = diffInMillis / (1000 * 60)
            diffInMinutes / 60.0  // Return work time in hours
        } catch (e: ParseException) {
            Log.e("HomeFragment", "Error parsing time", e)
            return 0.0
        }
    }

    // MonthYearPickerDialog function that provides the selected month and year as an Int
    private fun showMonthYearPickerDialog(onMonthYearSelected: (Int, Int) -> Unit) {
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)

        val dialog = MonthYearPickerDialog(requireContext(), { _, selectedYear, selectedMonth, _ ->
            onMonthYearSelected(selectedYear, selectedMonth + 1)  // Month is 0-indexed, so add 1
        }, year, month)

        dialog.show()
    }

}
