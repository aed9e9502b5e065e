/*
 * Shows preformatted strings in a RecyclerView, one row per string, each row with a delete button.
 * The adapter changes the caller's mutable list in place. A delete tap only reports the row index
 * through onDelete, so removing the entry is left to the caller.
 */
package com.example.trackitall.ui.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.trackitall.R

class LeistungseintragAdapter(
    private val formattedEntries: MutableList<String>,
    private val onDelete: (Int) -> Unit
) : RecyclerView.Adapter<LeistungseintragAdapter.ViewHolder>() {

    // ViewHolder-Klasse für die einzelne Zeile
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvEntry: TextView = itemView.findViewById(R.id.tvEntry)
        val btnDelete: ImageButton = itemView.findViewById(R.id.btnDelete)
    }

    // Erstellt die View aus item_leistungseintrag.xml
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_leistungseintrag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = formattedEntries.size

    // Hier wird der Text gesetzt
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entryText = formattedEntries[position]
        holder.tvEntry.text = entryText

        // adapterPosition is read when the tap happens, not when the row is bound, so a row that
        // has moved still reports its current index. It can be RecyclerView.NO_POSITION (-1) while
        // the row is being removed.
        holder.btnDelete.setOnClickListener {
            // Übergibt die Position des zu löschenden Eintrags an den Aufrufer
            onDelete(holder.adapterPosition)
        }
    }

    // Ersetzt die angezeigten Daten
    fun updateData(newData: List<String>) {
        formattedEntries.clear()
        formattedEntries.addAll(newData)
        // Every row is rebound, because no finer change information is tracked.
        notifyDataSetChanged()
    }
}
