/*
 * Shows each string of a list as a row with a delete button and passes the string from the tapped
 * row to the callback. The adapter never changes its list. For a row to disappear, the list owner
 * must remove the entry and notify the adapter.
 */
package com.example.trackitall.ui.material

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R

class ZaehlerAdapter(
    private val zaehlerListe: List<String>,
    private val onDeleteClick: (String) -> Unit
) : RecyclerView.Adapter<ZaehlerAdapter.ZaehlerViewHolder>() {

    inner class ZaehlerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, then reused across rebinds.
         */
        val textZaehlernummer: TextView = itemView.findViewById(R.id.textZaehlernummer)
        val buttonDelete: ImageButton = itemView.findViewById(R.id.buttonDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZaehlerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_zaehler, parent, false)
        return ZaehlerViewHolder(view)
    }

    override fun onBindViewHolder(holder: ZaehlerViewHolder, position: Int) {
        val zaehler = zaehlerListe[position]
        holder.textZaehlernummer.text = zaehler

        // Reset on every bind, so a recycled holder reports its current string. Duplicate strings
        // arrive as equal values.
        holder.buttonDelete.setOnClickListener {
            onDeleteClick(zaehler)
        }
    }

    override fun getItemCount() = zaehlerListe.size
}
