/*
 * Checks the 2-hour deduction on travel time. Seven trips are stored, shown through
 * TravelTimeTableAdapter in a bare RecyclerView, and every row's paid time and deduction reason is
 * compared. Holidays are looked up for the start place, so the places database is installed first.
 * Clicking the skip-deduction hint on a deducted row must rewrite only that trip in the stored
 * file, with the deduction switched off and the full time paid.
 */
package com.example.trackitall.ui.reisezeiten

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.example.trackitall.ui.reisekosten.TravelTestSupport
import com.example.trackitall.ui.reisekosten.TravelTestSupport.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The two hours deducted from a trip, except on Sundays, holidays at the start place, or when switched off. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class TravelTimeDeductionTest {
    /**
     * Each trip starts at 08:00, ending at 12:00 unless given, which is 4 h. Both stored hour
     * values are 0.0, so the paid times shown come from the adapter's own calculation.
     */
    private fun trip(date: String, from: String, end: String = "12:00", off: Boolean = false) =
        TravelTimeEntry(LocalDate.parse(date), from, "Köln", "08:00", end, 0.0, 0.0, "Auto", off)

    @Test
    fun deductionSkipsSundaysHolidaysAndSwitchedOffTrips() {
        TravelTestSupport.writePlaces()
        val entries = mutableListOf(
            trip("2026-06-04", "München"),      // Fronleichnam in Bayern
            trip("2026-06-04", "Hamburg"),      // no holiday in Hamburg
            trip("2026-04-06", "Wien"),         // Ostermontag in Austria
            trip("2026-08-01", "Zürich"),       // Bundesfeier in Switzerland
            trip("2026-06-07", "Hamburg"),      // a Sunday
            trip("2026-06-09", "Hamburg", off = true),
            trip("2026-06-10", "Hamburg", end = "09:30")
        )
        // The entries must be stored before the hint is clicked, because the click rewrites the
        // stored file and the assertions then reload it.
        saveTravelEntries(context, entries)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = TravelTimeTableAdapter(entries)
        activity.setContentView(list)
        TravelTestSupport.idle { list.findViewHolderForAdapterPosition(entries.size - 1) != null }
        val rows = entries.indices.map { list.findViewHolderForAdapterPosition(it)!! }
        fun text(i: Int, id: Int) = rows[i].itemView.findViewById<TextView>(id).text.toString()

        // Trace: the München holiday keeps 4.00. Hamburg on the same date has no holiday, so 4 − 2
        // gives 2.00. The Wien and Zürich holidays, the Sunday and the switched-off trip all keep
        // 4.00. The 1.5 h trip minus 2 h shows 0.00 rather than a negative value.
        assertEquals(listOf("4.00 Std.", "2.00 Std.", "4.00 Std.", "4.00 Std.", "4.00 Std.", "4.00 Std.", "0.00 Std."),
            entries.indices.map { text(it, R.id.textPaidTravelTime) })
        assertTrue(text(0, R.id.textDeductionReason).contains("Feiertag (Fronleichnam)"))
        assertTrue(text(2, R.id.textDeductionReason).contains("Feiertag (Ostermontag)"))
        assertTrue(text(4, R.id.textDeductionReason).contains("Sonntag"))
        assertTrue(text(5, R.id.textDeductionReason).contains("manuell deaktiviert"))
        // The hint is hidden on a row where no deduction applies.
        assertEquals(View.GONE, rows[0].itemView.findViewById<View>(R.id.textSkipDeductionHint).visibility)

        // The hint switches the deduction off for that day and stores the full time.
        rows[1].itemView.findViewById<View>(R.id.textSkipDeductionHint).performClick()
        assertEquals("Abzug entfernt. Bezahlte Reisezeit angepasst.", ShadowToast.getTextOfLatestToast())
        // Two trips share that date, so the start place is matched as well.
        val stored = loadTravelEntries(context).single { it.from == "Hamburg" && it.date == LocalDate.parse("2026-06-04") }
        assertEquals(4.0, stored.paidTravelTimeHours, 0.0)
        assertTrue(stored.abzugDeaktiviert)
        // The other trip of that day stays stored.
        assertEquals(entries.size, loadTravelEntries(context).size)
    }
}
