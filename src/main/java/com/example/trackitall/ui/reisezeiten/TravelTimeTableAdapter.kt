/*
 * Shows saved trips in a RecyclerView, one card per entry, and works out each trip's travel time
 * and paid travel time. Binding computes the duration from the start and end clock times. It looks
 * up the starting place so HolidayChecker can tell whether the date is a holiday, and it subtracts
 * two hours only on non-Sunday, non-holiday days unless the entry's deduction is switched off. The
 * card's hint and delete button change both the adapter's in-memory list and the stored entries,
 * and each change writes the whole reloaded stored list back.
 */
package com.example.trackitall.ui.reisezeiten

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.example.trackitall.R
import com.example.trackitall.util.HolidayChecker

import java.time.DayOfWeek
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The list is used directly rather than copied, so deletions and deduction changes made here also
 * show up in the caller's list.
 */
class TravelTimeTableAdapter(
    private val entries: MutableList<TravelTimeEntry>
) : RecyclerView.Adapter<TravelTimeTableAdapter.ViewHolder>() {

    /**
     * Renders dates as a two-digit day, a two-digit month and a four-digit year, separated by
     * dots.
     */
    private val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_travel_time, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = entries[position]
        Log.d("RecyclerTest", "onBindViewHolder called for position $position")

        holder.textDate.text = entry.date.format(dateFormatter)
        holder.textVehicle.text = entry.vehicle
        holder.textFrom.text = entry.from
        holder.textTo.text = entry.to
        holder.textStart.text = "Beginn: ${entry.startTime}"
        holder.textEnd.text = "Ende: ${entry.endTime}"

        // Reisezeit berechnen
        val reisezeit = calculateTravelTime(entry.startTime, entry.endTime)

        // String.format uses the device's default locale, so the decimal separator can be a comma
        // or a point.
        holder.textTravelTime.text = "${String.format("%.2f", reisezeit)} Std."

        val wochentag = entry.date.dayOfWeek
        val startOrt = entry.from
        // The place found for the start location supplies the country and region codes that
        // HolidayChecker needs for this date.
        val location = queryPlaceFromDb(holder.itemView.context, startOrt)

        val istSonntag = wochentag == DayOfWeek.SUNDAY
        val feiertagsInfo =
            HolidayChecker.getHolidayInfo(holder.itemView.context, entry.date, location.countryCode, location.admin1Code, location.admin2Code)
        val istFeiertag = feiertagsInfo.isHoliday
        val feiertagsName = feiertagsInfo.name
        // Bezahlte Reisezeit berechnen (abzgl. 2 nur bei Werktag)

        val bezahlteReisezeit = if (entry.abzugDeaktiviert || istSonntag || istFeiertag) {
            reisezeit
        } else {
            max(reisezeit - 2.0, 0.0)
        }

        holder.textPaidTravelTime.text = "${String.format("%.2f", bezahlteReisezeit)} Std."

        // Begründung erklären
        val grund = when {
            entry.abzugDeaktiviert ->
                "Der Abzug wurde manuell deaktiviert. Die volle Reisezeit wird angerechnet."

            istSonntag && istFeiertag ->
                "Die Fahrt erfolgte an einem Sonntag (gleichzeitig Feiertag" +
                        (feiertagsName?.let { " – $it" } ?: "") +
                        "), daher findet kein Abzug der Reisezeit statt."

            istSonntag ->
                "Die Fahrt erfolgte an einem Sonntag, daher findet kein Abzug der Reisezeit statt."

            istFeiertag ->
                "Die Fahrt erfolgte an einem Feiertag (${feiertagsName ?: "unbekannt"}), daher findet kein Abzug der Reisezeit statt."

            else ->
                "Die Fahrt erfolgte an einem ${wochentag.getDisplayName(TextStyle.FULL, Locale.GERMANY)} (kein Feiertag), " +
                        "daher findet ein Abzug von 2 Stunden der Reise statt."
        }

        holder.textDeductionReason.text = grund


        // Zeige "Abzug löschen"-Hinweis, wenn die bezahlte Zeit kleiner ist als die tatsächliche und kein Feiertag und kein Sonntag und Abzug nicht deaktiviert
        val showHint = !istSonntag && !istFeiertag && (bezahlteReisezeit < reisezeit)
        // The hint appears only when a deduction actually lowered the time. A weekday trip of 1.5
        // h (paid 0) shows it, while a 0 h trip (paid 0, which is not less) or an entry with the
        // deduction off does not.
        if (showHint) {
            holder.textSkipDeductionHint.visibility = View.VISIBLE
            holder.textSkipDeductionHint.setOnClickListener {
                // The position is read at click time because the position captured at bind time
                // can be stale after deletions or sorting.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener

                // The full time goes into paidTravelTimeHours, and abzugDeaktiviert makes later
                // binds skip the deduction.
                val updatedEntry = entry.copy(
                    paidTravelTimeHours = reisezeit, // Volle Reisezeit übernehmen
                    abzugDeaktiviert = true
                )

                val context = holder.itemView.context
                // The whole stored list is reloaded and edited, so stored entries outside this
                // adapter's list are written back unchanged. Every stored entry equal to the old
                // one is removed and a single updated copy is appended.
                val currentEntries = loadTravelEntries(context).toMutableList()
                // Only this trip is replaced in storage; other trips of the same day stay.
                currentEntries.removeAll { it == entry }
                currentEntries.add(updatedEntry)
                saveTravelEntries(context, currentEntries)

                entries[pos] = updatedEntry
                if (entries.size > 1) {
                    entries.sortBy { it.date } // Liste sortieren
                }
                notifyItemChanged(pos)

                Toast.makeText(holder.itemView.context, "Abzug entfernt. Bezahlte Reisezeit angepasst.", Toast.LENGTH_SHORT).show()
            }
        } else {
            holder.textSkipDeductionHint.visibility = View.GONE
            // Holders are recycled, so a listener set during an earlier bind is cleared along with
            // hiding the hint.
            holder.textSkipDeductionHint.setOnClickListener(null)
        }



        holder.buttonDelete.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // The item leaves the adapter list first. Storage then drops every entry equal to
                // the removed one, so identical duplicates all disappear.
                val removed = entries.removeAt(pos)
                notifyItemRemoved(pos)
                // Only this entry leaves storage; the other months' entries stay.
                saveTravelEntries(holder.itemView.context, loadTravelEntries(holder.itemView.context).filter { it != removed })
            }
        }
    }

    /**
     * Parses "H:mm" strings into minutes and returns hours rounded to the nearest quarter hour.
     * For example, "08:10" to "10:20" is 130 min, or 2.1667 h; times 4 that is 8.67, which rounds
     * to 9, giving 2.25 h.
     */
    private fun calculateTravelTime(startTimeStr: String, endTimeStr: String): Double {
        try {
            val startParts = startTimeStr.split(":")
            val endParts = endTimeStr.split(":")

            // Any string without exactly one colon counts as zero time.
            if (startParts.size != 2 || endParts.size != 2) return 0.0

            val startHour = startParts[0].toInt()
            val startMin = startParts[1].toInt()
            val endHour = endParts[0].toInt()
            val endMin = endParts[1].toInt()

            val totalStartMin = startHour * 60 + startMin
            val totalEndMin = endHour * 60 + endMin

            // An end earlier than the start, such as a trip past midnight, is clamped to zero
            // minutes rather than wrapping into the next day.
            val durationMin = (totalEndMin - totalStartMin).coerceAtLeast(0)

            return (4 * (durationMin / 60.0)).roundToInt() / 4.0 // auf 0.25h runden
        } catch (e: Exception) {
            return 0.0
        }
    }

    override fun getItemCount(): Int = entries.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textDate: TextView = view.findViewById(R.id.textDate)
        val textVehicle: TextView = view.findViewById(R.id.textVehicle)
        val textFrom: TextView = view.findViewById(R.id.textFrom)
        val textTo: TextView = view.findViewById(R.id.textTo)
        val textStart: TextView = view.findViewById(R.id.textStart)
        val textEnd: TextView = view.findViewById(R.id.textEnd)
        val textTravelTime: TextView = view.findViewById(R.id.textTravelTime)
        val textPaidTravelTime: TextView = view.findViewById(R.id.textPaidTravelTime)
        val textDeductionReason: TextView = view.findViewById(R.id.textDeductionReason)
        val textSkipDeductionHint: TextView = view.findViewById(R.id.textSkipDeductionHint)
        val buttonDelete: ImageButton = view.findViewById(R.id.buttonDelete)
    }

    /**
     * Returns a snapshot, so callers see the deletions and edits made by the clicks but cannot
     * change the adapter's own list through it.
     */
    fun currentEntries(): List<TravelTimeEntry> = entries.toList()
}
