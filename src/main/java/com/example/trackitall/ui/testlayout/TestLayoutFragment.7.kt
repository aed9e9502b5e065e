package com.example.trackitall.ui.testlayout

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt

// This file is one part of a larger TestLayoutFragment class. It holds the placeholder
// processing for report text: it fills date, block, code, comment, working-time, running-total
// and correction-hour placeholders, then strips any placeholders left over.
// Members used here but declared in other parts of the class:
//   val settingsAlias: Map<String, String>
//   fun resolvePlaceholder(placeholder: String, selectedDate: LocalDate, selectedMonthYear: YearMonth, settings: Map<String, String>, settingsAlias: Map<String, String>, context: Context): String
//   fun getSetting(settings: Map<String, String>, vararg candidates: String): String?
//   fun getKommentarForDate(context: Context, date: LocalDate): String
//   fun berechnePauseNachRegel(arbeitszeit: Double, pausenregelString: String): Double
//   processForEachBlocksUniversal (by name only)
class TestLayoutFragment : Fragment() {

    fun processInnerPlaceholders(
        itemName: String,
        item: Any,
        content: String,
        arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
        arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
        codesForDate: Map<LocalDate, String>,
        pauseForDate: Map<LocalDate, String>,
        cdMap: Map<String, String>,
        azbLog: List<String>,
        settings: Map<String, String>,
        runningTotalByDay: Map<LocalDate, Double>
    ): String {
        Log.d("DEBUG_PLATZHALTER", "Eingehender Text: '$content' für $item")
        var output = content
        if (item is LocalDate) {
            val dateStr = item.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
            output = output.replace("{dateInMonth}", dateStr)
            output = output.replace("{dayInMonth}", item.dayOfMonth.toString())
            output = output.replace("{wt}", item.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.GERMAN))

            // ARBEITSBLÖCKE
            val bloecke = arbeitsbloeckeForDate[item] ?: emptyList()
            val blockString = bloecke.joinToString("\n") { "" + it.first + " - " + it.second }
            output = output.replace("{arbeitsbloecke}", blockString)

            // CD
            if (output.contains("{cd}")) {
                // A date without a code renders as an empty string.
                val cdValue = codesForDate[item] ?: ""
                Log.d("DEBUG_PLATZHALTER", "CD für $item: $cdValue")
                output = output.replace("{cd}", cdValue)
            }
            // KOMMENTAR
            if (output.contains("{kommentar}")) {
                // requireContext() throws if the fragment is not attached.
                val kommentar = getKommentarForDate(requireContext(), item)
                Log.d("DEBUG_PLATZHALTER", "Kommentar für $item: $kommentar")
                output = output.replace("{kommentar}", kommentar)
            }
            // ARBEITSZEIT_GESAMT
            if (output.contains("{arbeitszeit_gesamt}")) {
                val pausenregelString = settings["pausenregelungen"] ?: ""
                // Only "true", in any letter case, turns a flag on. Absent or other values mean
                // off.
                val manuelleBlockPause = settings["manualpauseenabled"]?.toBoolean() ?: false
                val nobreakdeduction = settings["nobreakdeduction"]?.toBoolean() ?: false
                settings.forEach { (k, v) -> Log.d("AZB", "SETTINGS KEY=[$k], VALUE=[$v]") }

                val arbeitszeit = if (manuelleBlockPause) {
                    val blocks = arbeitsbloeckeForDate[item] ?: emptyList()
                    blocks.fold(0.0) { acc, block ->
                        val (from, to) = block
                        try {
                            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                            val startTime = LocalTime.parse(from, formatter)
                            val endTime = LocalTime.parse(to, formatter)
                            val min = Duration.between(startTime, endTime).toMinutes()
                            // A block ending at or before its start, such as one crossing
                            // midnight, adds nothing. In manual-pause mode the pause rule and
                            // nobreakdeduction are not applied.
                            val dauer = if (min > 0) min / 60.0 else 0.0
                            acc + dauer
                        } catch (e: Exception) {
                            Log.w("AZB", "Fehler beim Parsen von Block: $from-$to : ${e.message}")
                            acc + 0.0
                        }
                    }.let {
                        Log.d("AZB", "Manuelle Pause aktiv – Arbeitsblöcke: $it Stunden")
                        it
                    }
                } else {
                    val azTriple = arbeitszeitenForDate[item] ?: Triple("", "", "")
                    val from = azTriple.first
                    val to = azTriple.second
                    if (from.isNotBlank() && to.isNotBlank()) {
                        try {
                            val formatter = DateTimeFormatter.ofPattern("HH:mm")
                            val startTime = LocalTime.parse(from, formatter)
                            val endTime = LocalTime.parse(to, formatter)
                            val bruttominuten = Duration.between(startTime, endTime).toMinutes()
                            val bruttostunden = bruttominuten / 60.0
                            if (nobreakdeduction) {
                                Log.d("AZB", "Keine Pause abziehen gewählt – Brutto: $bruttostunden Stunden")
                                bruttostunden
                            } else {
                                val pause = berechnePauseNachRegel(bruttostunden, pausenregelString)
                                val netto = bruttostunden - pause
                                Log.d("AZB", "Pausenregel angewendet: Brutto=$bruttostunden, Pause=$pause, Netto=$netto")
                                if (netto > 0) netto else 0.0
                            }
                        } catch (e: Exception) {
                            Log.w("AZB", "Fehler bei Zeitberechnung: $from-$to : ${e.message}")
                            0.0
                        }
                    } else 0.0
                }

                val arbeitszeitstr = if (arbeitszeit > 0.0) {
                    if (arbeitszeit.isInfinite() || arbeitszeit.isNaN()) "" else {
                        val stunden = arbeitszeit.toInt()
                        // Fractional hours become minutes, so 7.5 renders as "07:30".
                        val minuten = ((arbeitszeit - stunden) * 60).roundToInt()
                        "%02d:%02d".format(stunden, minuten)
                    }
                } else ""
                output = output.replace("{arbeitszeit_gesamt}", arbeitszeitstr)
            }
            // TOTALSTUNDEN_SUMMIERT
            if (output.contains("{totalstunden_summiert}")) {
                val summe = runningTotalByDay[item] // Direkt an Tagesdatum gekoppelt
                Log.d("DEBUG_TOTALSTUNDEN", "item=$item, summe=$summe, runningTotalByDay.size=${runningTotalByDay.size}, text=$output")
                // A day missing from the map, or with a zero, negative or non-finite total,
                // renders empty rather than "00:00".
                val summeStr = if (summe == null || summe.isInfinite() || summe.isNaN() || summe <= 0.0) "" else {
                    val stunden = summe.toInt()
                    val minuten = ((summe - stunden) * 60).roundToInt()
                    "%02d:%02d".format(stunden, minuten)
                }
                Log.d("DEBUG_TOTALSTUNDEN", "→ summeStr=$summeStr für item=$item")
                output = output.replace("{totalstunden_summiert}", summeStr)
            }
            // KORR_STD: Nur bei Sonderfall
            if (output.contains("{korr_std}")) {
                val cdTypen = cdMap.keys.map { it.lowercase() }.toSet()
                val datumString = item.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                // A log line counts for this day if it contains the date anywhere in its text.
                // This relies on the same dd.MM.yyyy format used for {dateInMonth}.
                val eintragTag = azbLog.filter { it.contains(datumString) }
                val isSonderfall = eintragTag.any {
                    // Only the first ';'-separated field is compared with the cdMap keys, ignoring
                    // case and surrounding spaces.
                    val typ = it.split(';').firstOrNull()?.trim()?.lowercase() ?: ""
                    typ in cdTypen
                }
                Log.d("KORR_STD_DEBUG", "Tag: $datumString, cdTypen: $cdTypen, Einträge: $eintragTag, isSonderfall: $isSonderfall")
                val korrStd = if (isSonderfall) {
                    val korrstd = calcKorrStd(settings)
                    "%.2f".format(korrstd)
                } else ""
                output = output.replace("{korr_std}", korrStd)
            }
        } else {
            // Items that are not dates fill only their own named placeholder; everything else is
            // then stripped below.
            output = output.replace("{$itemName}", item.toString())
        }
        // Any placeholder still left, made only of letters, digits and underscores, is removed
        // here, so unfilled ones render as empty text. Braced text with other characters, such as
        // umlauts or hyphens, stays in the output.
        output = output.replace(Regex("\\{[a-zA-Z0-9_]+\\}"), "")
        Log.d("DEBUG_PROZESS", "Am Ende für $item (content: '$content'): '$output'")
        return output
    }

    fun calcKorrStd(settings: Map<String, String>): Double {
        // A comma decimal such as "38,5" is accepted. A missing or unparseable value falls back to
        // 40 hours.
        val wochenstunden = getSetting(
            settings,
            "Wochenstunden laut Arbeitsvertrag",
            "Wochenstunden\\ laut\\ Arbeitsvertrag",
            "wochenstundenlautarbeitsvertrag"
        )?.replace(",", ".")?.toDoubleOrNull() ?: 40.0

        // A missing or unparseable value falls back to 100 %.
        val beschaeftigungsgrad = getSetting(
            settings,
            "Beschäftigungsgrad in %",
            "Besch\\u00E4ftigungsgrad\\ in\\ %",
            "beschäftigungsgradin%"
        )?.replace(",", ".")?.toDoubleOrNull() ?: 100.0

        // One fifth of the weekly hours, scaled by the employment level. For example, 40 hours at
        // 80 % gives 8 × 0.8 = 6.4, shown as "6.40", or "6,40" under a German default locale,
        // because "%.2f" uses the default locale.
        return (wochenstunden / 5.0) * (beschaeftigungsgrad / 100.0)
    }


    private fun resolveAllPlaceholders(
        content: String,
        date: LocalDate,
        yearMonth: YearMonth,
        settings: Map<String, String>,
        context: Context
    ): String {
        // This matches any braced text without '}', braces included, and each match is passed to
        // resolvePlaceholder whole.
        val pattern = Regex("""\{[^}]+\}""")
        return pattern.replace(content) { match ->
            val ph = match.value
            resolvePlaceholder(ph, date, yearMonth, settings, settingsAlias, context)
        }
    }
}
