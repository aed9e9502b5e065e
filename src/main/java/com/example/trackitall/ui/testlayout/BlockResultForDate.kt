/*
 * Binds one block template and all the per-day lookup maps to the fragment, so that a date alone
 * is enough to produce the block's text wherever a (LocalDate) -> CharSequence function is
 * expected.
 */
package com.example.trackitall.ui.testlayout

import android.util.Log
import java.time.LocalDate

private class BlockResultForDate(
    private val blockContent: String,
    private val fragment: TestLayoutFragment,
    private val arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
    private val arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
    private val codesForDateMap: Map<LocalDate, String>,
    private val pauseForDate: Map<LocalDate, String>,
    private val cdMap: Map<String, String>,
    private val azbLog: List<String>,
    private val settings: Map<String, String>,
    private val runningTotalByDay: Map<LocalDate, Double>
) : (LocalDate) -> CharSequence {
    override fun invoke(tag: LocalDate): CharSequence {
        Log.d("DEBUG_PLATZHALTER", "processInnerPlaceholders AUFGERUFEN für Tag: $tag, Block: $blockContent")
        // The item name "dayInMonth" together with a LocalDate sends processInnerPlaceholders into
        // its date branch.
        return fragment.processInnerPlaceholders(
            "dayInMonth",
            tag,
            blockContent,
            arbeitszeitenForDate,
            arbeitsbloeckeForDate,
            codesForDateMap,
            pauseForDate,
            cdMap,
            azbLog,
            settings,
            runningTotalByDay
        )
    }
}
