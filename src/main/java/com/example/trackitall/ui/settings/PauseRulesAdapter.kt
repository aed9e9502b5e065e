/*
 * Shows a list of pause-rule strings in a RecyclerView, one inflated item_pause_rule row per
 * string with a label and a delete button. The adapter only displays rows and reports clicks: a
 * delete click passes the row index to onDeleteClick. The list is never changed here, so the
 * caller has to update it and notify the adapter.
 */
package com.example.trackitall.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.trackitall.R

class PauseRulesAdapter(
    private val pauseRules: List<String>,
    private val onDeleteClick: (Int) -> Unit
) : RecyclerView.Adapter<PauseRulesAdapter.PauseRulesViewHolder>() {

    /**
     * The holder is inner so its click listener can reach the adapter's onDeleteClick callback.
     */
    inner class PauseRulesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once, when the holder is created, and reused on every rebind.
         */
        private val textViewPauseRule: TextView = itemView.findViewById(R.id.textViewPauseRule)
        private val buttonDeletePauseRule: Button = itemView.findViewById(R.id.buttonDeletePauseRule)

        fun bind(rule: String, position: Int) {
            textViewPauseRule.text = rule
            buttonDeletePauseRule.setOnClickListener {
                // Reports the row's index at click time: rows below a deleted one are not bound again.
                onDeleteClick(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PauseRulesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pause_rule, parent, false)
        return PauseRulesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PauseRulesViewHolder, position: Int) {
        holder.bind(pauseRules[position], position)
    }

    override fun getItemCount(): Int {
        // The row count is read from the list on each call.
        return pauseRules.size
    }
}
