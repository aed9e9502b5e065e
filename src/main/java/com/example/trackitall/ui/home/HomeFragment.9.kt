package com.example.trackitall.ui.home

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.fragment.app.Fragment
import java.io.File
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

class HomeFragment : Fragment() {

    private fun loadAzbEntries(): List<AzbEntry> {
        val filesDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        val azbFile = File(filesDir, "azb_log.txt")
        val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        val entriesByDate = mutableMapOf<LocalDate, AzbEntry>()
        var bisWannHabenWirEintraegeVorAktuellemMonat = false

        val today = LocalDate.now()
        val startOfMonth = today.withDayOfMonth(1)
        val prefs = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val manualPauseEnabled = prefs.getBoolean("ManualPauseEnabled", false)

        if (azbFile.exists()) {
            val lines = azbFile.readLines().filter { it.isNotBlank() }
            // Lines are grouped by the second semicolon field, the date. Lines without one fall
            // under "UNBEKANNT", which then fails to parse and is skipped.
            val grouped = lines.groupBy { line ->
                val parts = line.split(";")
                val datum = parts.getOrNull(1)?.trim()
                Log.d("AZB_LOG", "Gefundener Eintrag: $line → Datum: $datum")
                datum ?: "UNBEKANNT"
            }

            for ((datumStr, eintraege) in grouped) {
                val datum = try {
                    LocalDate.parse(datumStr, dateFormatter)
                } catch (e: Exception) {
                    Log.e("AZB_PARSE", "❌ Konnte Datum nicht parsen: '$datumStr' → übersprungen")
                    continue
                }
                if (datum.isBefore(startOfMonth)) bisWannHabenWirEintraegeVorAktuellemMonat = true

                // Only the first Start and first Stop line of a date are used, so any later pairs
                // on that day are ignored.
                val startZeit = eintraege.firstOrNull { it.split(";")[0].trim() == "Start" }?.split(";")?.getOrNull(2)?.trim()
                val stopZeit = eintraege.firstOrNull { it.split(";")[0].trim() == "Stop" }?.split(";")?.getOrNull(2)?.trim()
                val projektId = eintraege.firstOrNull {
                    val aktion = it.split(";")[0].trim()
                    aktion == "Start" || aktion == "Stop"
                }?.split(";")?.getOrNull(3)?.trim()

                // Abwesenheitserkennung
                val typ = when {
                    // When a day carries several markers, this order decides the type: Urlaub,
                    // then Krankheit, Feiertag and Überzeit.
                    eintraege.any { it.split(";")[0].trim() == "Urlaub" } -> "Urlaub"
                    eintraege.any { it.split(";")[0].trim() == "Krankheit" } -> "Krankheit"
                    eintraege.any { it.split(";")[0].trim() == "Feiertag" } -> "Feiertag"
                    eintraege.any { it.split(";")[0].trim() == "Überzeit" } -> "Überzeit"
                    else -> "Normal"
                }

                Log.d("AZB_PARSE", "✔️ Parsed [$datum] → Typ: $typ, Start: $startZeit, Stop: $stopZeit")

                val stunden = if (startZeit != null && stopZeit != null) {
                    val minuten = Duration.between(LocalTime.parse(startZeit), LocalTime.parse(stopZeit)).toMinutes()
                    // For example, Start 08:00 and Stop 16:30 give 510 minutes, shown as "8.50".
                    // The decimal separator follows the device locale, so a German device shows
                    // "8,50".
                    String.format(Locale.getDefault(), "%.2f", minuten / 60.0)
                } else null

                val weekday = datum.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN)

                val arbeitsBloecke = if (manualPauseEnabled) {
                    val bloecke = generateArbeitsBloeckeForDate(datum)
                    Log.d("HomeFragment", "Arbeitsblöcke für $datum: $bloecke")
                    bloecke
                } else emptyList()

                val entry = AzbEntry(
                    datum,
                    weekday,
                    startZeit,
                    stopZeit,
                    null,
                    stunden,
                    projektId,
                    null,
                    null,
                    typ,
                    arbeitsBloecke
                )

                entriesByDate[datum] = entry
            }
        }

        val completeList = mutableListOf<AzbEntry>()

        // Bei Einträgen vor dem aktuellen Monat ab dem Monatsersten vor drei Monaten, sonst nur der aktuelle Monat
        val startDate = if (entriesByDate.isNotEmpty()) {
            // Any entry before the current month widens the list to start on the first of the
            // month three months back. Older entries still parse but never reach the result.
            if (bisWannHabenWirEintraegeVorAktuellemMonat) {
                today.minusMonths(3).withDayOfMonth(1)
            } else {
                startOfMonth
            }
        } else {
            startOfMonth
        }

        var date = startDate
        // Today is included. Entries dated after today are never added.
        while (!date.isAfter(today)) {
            val entry = entriesByDate[date]
            if (entry == null) {
                Log.w("AZB_BUILD", "⚠️ Kein Eintrag in parsedEntries für $date → wird als ${
                    when (date.dayOfWeek) {
                        DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> "Wochenende"
                        else -> "Leer"
                    }
                } dargestellt")
            } else {
                Log.d("AZB_BUILD", "✅ Verwende vorhandenen Eintrag für $date mit Typ=${entry.typ}")
            }

            // Days with no log lines get a placeholder typed "Wochenende" or "Leer", so every day
            // in the range appears.
            completeList.add(entry ?: AzbEntry(
                date,
                date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN),
                null, null, null,
                null, null, null,
                null,
                when (date.dayOfWeek) {
                    DayOfWeek.SATURDAY, DayOfWeek.SUNDAY -> "Wochenende"
                    else -> "Leer"
                }
            ))
            date = date.plusDays(1)
        }

        // The newest day comes first.
        return completeList.sortedByDescending { it.date }
    }
}
