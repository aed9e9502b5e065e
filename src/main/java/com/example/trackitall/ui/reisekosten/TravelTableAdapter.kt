package com.example.trackitall.ui.reisekosten

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import java.time.format.DateTimeFormatter

/**
 * Adapter displaying the list of [TravelEntry] rows in the travel cost table.
 */
class TravelTableAdapter(
    private val travelEntries: MutableList<TravelEntry>,
    private val fragment: ReisekostenFragment
) : RecyclerView.Adapter<TravelTableAdapter.TravelViewHolder>() {

    /**
     * Holds references to all UI elements of a single row in the travel table.
     */
    inner class TravelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val kalendertagTextView: TextView = itemView.findViewById(R.id.kalendertagTextView)
        val editIcon: TextView = itemView.findViewById(R.id.editIcon)
        val zweckDerReiseSpinner: Spinner = itemView.findViewById(R.id.zweckDerReiseSpinner)
        val landEditText: EditText = itemView.findViewById(R.id.landEditText)
        val vonEditText: EditText = itemView.findViewById(R.id.vonEditText)
        val nachEditText: EditText = itemView.findViewById(R.id.nachEditText)
        val spesensatzEditText: EditText = itemView.findViewById(R.id.spesensatzEditText)
    }

    /**
     * Inflates the layout for a single travel entry row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TravelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_travel_entry, parent, false)
        return TravelViewHolder(view)
    }

    /**
     * Binds data to UI elements based on the current travel entry and its position.
     */
    override fun onBindViewHolder(holder: TravelViewHolder, position: Int) {
        val travelEntry = travelEntries[position]
        val context = holder.itemView.context

        // Format and set the date
        val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy")
        holder.kalendertagTextView.text = travelEntry.date.format(dateFormatter)

        // Populate editable fields
        holder.landEditText.setText(if (travelEntry.purpose.isBlank()) "" else travelEntry.country)
        holder.vonEditText.setText(if (travelEntry.purpose.isBlank()) "" else travelEntry.from.shortenLocation())
        holder.nachEditText.setText(if (travelEntry.purpose.isBlank()) "" else travelEntry.to.shortenLocation())
        // Two decimals in the default locale, e.g. 28.0 becomes "28.00", or "28,00" under a German
        // locale.
        holder.spesensatzEditText.setText(if (travelEntry.purpose.isBlank()) "" else String.format("%.2f", travelEntry.rate))

        // Spinner setup
        val zweckOptions = listOf("", "Anreise", "Abreise", "Übernachtung", "Normal")
        val spinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, zweckOptions)
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        holder.zweckDerReiseSpinner.adapter = spinnerAdapter
        // Selection only changes from code, never from a tap on the spinner.
        holder.zweckDerReiseSpinner.isEnabled = false // Disable spinner interaction
        holder.zweckDerReiseSpinner.foreground = null // Remove spinner highlight

        // Set spinner selection based on the current purpose
        val selectedPosition = zweckOptions.indexOf(travelEntry.purpose).takeIf { it >= 0 } ?: 0
        holder.zweckDerReiseSpinner.setSelection(selectedPosition)

        // Handle spinner selection change
        holder.zweckDerReiseSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                val selectedZweck = zweckOptions[pos]
                // Update the purpose in the travel entry.
                travelEntry.purpose = selectedZweck
                // When the reason is empty, clear other fields:
                if (selectedZweck.isBlank()) {
                    travelEntry.country = ""
                    travelEntry.from = ""
                    travelEntry.to = ""
                    travelEntry.rate = 0.0
                    // Also clear UI fields if needed:
                    holder.landEditText.setText("")
                    holder.vonEditText.setText("")
                    holder.nachEditText.setText("")
                    holder.spesensatzEditText.setText("")
                }
                // 0 is a fully transparent colour, which leaves the row without a highlight.
                val backgroundColor = when {
                    selectedZweck == "Anreise" -> ContextCompat.getColor(context, R.color.anreise_highlight)
                    selectedZweck == "Abreise" -> ContextCompat.getColor(context, R.color.abreise_highlight)
                    // This check must stay before the plain "Übernachtung" case, or the flagged
                    // overnight colour would never be chosen.
                    selectedZweck == "Übernachtung" && travelEntry.isBetriebsbedingteUebernachtung ->
                        ContextCompat.getColor(context, R.color.uebernachtung_highlight)
                    selectedZweck == "Übernachtung" -> ContextCompat.getColor(context, R.color.workday_highlight)
                    else -> 0
                }
                // Highlighted rows get black text; unhighlighted rows keep the primary text
                // colour.
                val textColor = if (backgroundColor == 0)
                    ContextCompat.getColor(context, R.color.textPrimary)
                else
                    ContextCompat.getColor(context, R.color.black)
                holder.kalendertagTextView.setBackgroundColor(backgroundColor)
                holder.editIcon.setBackgroundColor(backgroundColor)
                holder.zweckDerReiseSpinner.setBackgroundColor(backgroundColor)
                holder.landEditText.setBackgroundColor(backgroundColor)
                holder.vonEditText.setBackgroundColor(backgroundColor)
                holder.nachEditText.setBackgroundColor(backgroundColor)
                holder.spesensatzEditText.setBackgroundColor(backgroundColor)
                holder.kalendertagTextView.setTextColor(textColor)
                holder.editIcon.setTextColor(textColor)
                holder.landEditText.setTextColor(textColor)
                holder.vonEditText.setTextColor(textColor)
                holder.nachEditText.setTextColor(textColor)
                holder.spesensatzEditText.setTextColor(textColor)
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
                // Do nothing.
            }
        }

        // Open the full edit dialog when the row is clicked
        holder.itemView.setOnClickListener {
            fragment.showEditEntryDialog(travelEntry) {
                // Uses the position captured when this row was bound.
                notifyItemChanged(position)
            }
        }
    }

    // Extension function: Shortens a location name to a maximum length.
    private fun String.shortenLocation(maxLength: Int = 10): String {
        return if (this.length > maxLength) {
            // Keeps maxLength - 3 characters plus "...", e.g. a 15-character name with the default
            // 10 becomes 7 characters + "..." (10 in total). The coercion keeps take() from
            // getting a negative count when maxLength is below 3.
            take(maxLength.coerceAtLeast(3) - 3) + "..."
        } else this
    }

    /**
     * Returns the adapter's underlying list of [TravelEntry] objects.
     */
    fun getCurrentEntries(): List<TravelEntry> {
        // Returns the adapter's own mutable list as-is; changing it without a notify call leaves
        // the table stale.
        return travelEntries
    }
    override fun getItemCount(): Int = travelEntries.size
}
