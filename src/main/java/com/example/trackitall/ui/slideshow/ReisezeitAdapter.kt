/*
 * Lists Reisezeit records in a RecyclerView, one item_reisezeit row each, with a delete button
 * that first asks for confirmation in an AlertDialog. On "Ja" the record goes to the
 * deleteReisezeit callback. It is then removed from the list passed into the constructor, which is
 * changed in place, and every row is redrawn. "Nein" only closes the dialog. getItemCount reads
 * that same list, so the row count drops once the removal is done.
 */
package com.example.trackitall.ui.slideshow

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.trackitall.R

class ReisezeitAdapter(
    private val reisezeitenList: MutableList<Reisezeit>,
    private val context: Context,
    private val deleteReisezeit: (Reisezeit) -> Unit
) : RecyclerView.Adapter<ReisezeitAdapter.ReisezeitViewHolder>() {

    /**
     * The holder is nested rather than inner, so it holds no adapter reference. It only caches the
     * row's views, which are looked up once per inflated row.
     */
    class ReisezeitViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewDate: TextView = view.findViewById(R.id.textViewDate)
        val textViewStartOrt: TextView = view.findViewById(R.id.textViewStartOrt)
        val textViewEndOrt: TextView = view.findViewById(R.id.textViewEndOrt)
        val textViewStartTime: TextView = view.findViewById(R.id.textViewStartTime)
        val textViewEndTime: TextView = view.findViewById(R.id.textViewEndTime)
        val textViewVolleZeit: TextView = view.findViewById(R.id.textViewVolleZeit)
        val textViewDuration: TextView = view.findViewById(R.id.textViewDuration)
        val textViewId: TextView = view.findViewById(R.id.textViewId)
        val textViewReisezweck: TextView = view.findViewById(R.id.textViewReisezweck)
        val textViewAnfangsKilometer: TextView = view.findViewById(R.id.textViewAnfangsKilometer)
        val textViewEndKilometer: TextView = view.findViewById(R.id.textViewEndKilometer)
        val textViewGefahreneKilometer: TextView = view.findViewById(R.id.textViewGefahreneKilometer)
        val buttonDelete: ImageButton = view.findViewById(R.id.buttonDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReisezeitViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_reisezeit, parent, false)
        return ReisezeitViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReisezeitViewHolder, position: Int) {
        // The position is always between 0 and size minus 1, because getItemCount reports the
        // current list size.
        val currentItem = reisezeitenList[position]
        holder.textViewDate.text = currentItem.date
        holder.textViewStartOrt.text = currentItem.startOrt
        holder.textViewEndOrt.text = currentItem.endOrt
        holder.textViewStartTime.text = currentItem.startTime
        holder.textViewEndTime.text = currentItem.endTime
        holder.textViewVolleZeit.text = currentItem.volleZeit
        holder.textViewDuration.text = currentItem.duration
        holder.textViewId.text = currentItem.id
        // Two fields share one label, joined by " / "; for example, reisezweck "Kunde" with
        // reiseTyp "Dienst" shows "Kunde / Dienst".
        holder.textViewReisezweck.text = "${currentItem.reisezweck} / ${currentItem.reiseTyp}"
        holder.textViewAnfangsKilometer.text = "Anfangs-KM: ${currentItem.anfangsKilometer}"
        holder.textViewEndKilometer.text = "End-KM: ${currentItem.endKilometer}"
        holder.textViewGefahreneKilometer.text = "Gefahrene KM: ${currentItem.gefahreneKilometer}"
        holder.textViewDuration.text = "Dauer: ${currentItem.duration}"

        // The listener is replaced on each bind, so a recycled holder always acts on the item it
        // shows now, captured as currentItem.
        holder.buttonDelete.setOnClickListener {
            // The dialog is built on the constructor's context, which must be able to show a
            // window, such as an Activity.
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle("Reise löschen")
            alertDialogBuilder.setMessage("Soll die Reise wirklich gelöscht werden?")
            // The callback gets the record before the local removal. remove drops the first
            // element equal to currentItem, not the element at its position.
            alertDialogBuilder.setPositiveButton("Ja") { _, _ ->
                deleteReisezeit(currentItem)
                reisezeitenList.remove(currentItem)
                // Every row is rebound, so positions and click listeners are refreshed after the
                // list shrinks.
                notifyDataSetChanged()
            }
            alertDialogBuilder.setNegativeButton("Nein", null)
            alertDialogBuilder.show()
        }
    }

    override fun getItemCount() = reisezeitenList.size
}
