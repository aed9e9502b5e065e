/*
 * Checks that ReisekostenFragment.markTravelPurposes turns a month of recorded work days into
 * Anreise, Übernachtung and Abreise entries with their rates, and that ReisekostenPdfGenerator
 * totals the marked list. The settings file is written before the fragment is hosted, and the
 * expected home place, default overnight place and rates all match those settings. The same marked
 * list then feeds the PDF, whose first page text is searched for each total.
 */
package com.example.trackitall.ui.reisekosten

import com.example.trackitall.ui.reisekosten.TravelTestSupport.context
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** Anreise, Abreise and Übernachtung from the recorded days, and the rates they are paid at. */
@RunWith(RobolectricTestRunner::class)
class TravelPurposesTest {
    /**
     * Builds days 1 to 20 of one month. Listed days become "Normal" work days in Köln at rate 0,
     * and every other day carries only its date and rate 0, so every purpose and rate in the
     * expected lists comes from markTravelPurposes.
     */
    private fun days(workDays: Set<Int>) = (1..20).map { d ->
        val date = LocalDate.of(2026, 3, d)
        if (d in workDays) TravelEntry(date, "Normal", "", "Köln", "Köln", 0.0) else TravelEntry(date, rate = 0.0)
    }

    /**
     * Drops entries without a purpose and reduces each remaining one to "day purpose from-to
     * rate", adding " B" for a betriebsbedingte Übernachtung, so one list comparison covers all of
     * these fields.
     */
    private fun List<TravelEntry>.described() = filter { it.purpose.isNotBlank() }
        .map { "${it.date.dayOfMonth} ${it.purpose} ${it.from}-${it.to} ${it.rate}${if (it.isBetriebsbedingteUebernachtung) " B" else ""}" }

    @Test
    fun purposesAndRatesFollowTheRecordedDays() {
        // The half rate uses a decimal comma ("14,00") yet is expected back as 14.0, so the
        // settings reader must accept it.
        TravelTestSupport.writeSettings("VollerSpesensatz" to "28", "HalberSpesensatz" to "14,00",
            "Heimatort" to "München", "StandardUebernachtungsort" to "Wien")
        val fragment = TravelTestSupport.host(ReisekostenFragment()).second

        // Trace for work days 3, 4, 6 and 15: day 2 is the half-rate Anreise from home to the
        // default place; 3 and 4 keep Köln at the full rate; the gap day 5 becomes a half-rate B
        // stay at the default place; 6 is the half-rate Abreise home; the lone day 15 gets Anreise
        // on 14 and is itself the Abreise.
        val marked = fragment.markTravelPurposes(days(setOf(3, 4, 6, 15)), emptyMap())
        assertEquals(listOf(
            "2 Anreise München-Wien 14.0", "3 Übernachtung Köln-Köln 28.0", "4 Übernachtung Köln-Köln 28.0",
            "5 Übernachtung Wien-Wien 14.0 B", "6 Abreise Köln-München 14.0",
            "14 Anreise München-Wien 14.0", "15 Abreise Köln-München 14.0"
        ), marked.described())

        // A manual entry next to the gap keeps it blank and ends no trip there.
        val override = TravelEntry(LocalDate.of(2026, 3, 6), "Übernachtung", "DE", "Köln", "Bonn", 28.0)
        val withOverride = days(setOf(3, 4)).map { if (it.date == override.date) override else it }
        // Passing the manual day in the override map leaves day 5 blank, so it is missing from the
        // list, keeps day 4 an Übernachtung instead of an Abreise, and keeps the manual values on
        // day 6.
        assertEquals(listOf("2 Anreise München-Wien 14.0", "3 Übernachtung Köln-Köln 28.0",
            "4 Übernachtung Köln-Köln 28.0", "6 Übernachtung Köln-Bonn 28.0"),
            fragment.markTravelPurposes(withOverride, mapOf(override.date to override)).described())

        // The report counts half-rate overnight stays apart from full-rate ones.
        val pdf = ReisekostenPdfGenerator.generate(context, marked)
        val text = PdfTextExtractor(PdfReader(pdf.path)).getTextFromPage(1)
        // Totals from the first marking: four half-rate An- and Abreisen at 14 make 56, one
        // half-rate B stay makes 14, and two full-rate stays at 28 make 56, which sum to 126.
        listOf("4 x An- Abreise je 14.00 EUR =56.00 EUR", "1 x Übernachtungen je 14.00 EUR =14.00 EUR",
            "2 x Übernachtungen je 28.00 EUR =56.00 EUR", "Gesamt: 126.00 EUR"
        ).forEach { assertTrue("$it in $text", text.contains(it)) }
    }
}
