/*
 * Replaces the table's adapter with a new one built from a mutable copy of the final entries,
 * doing the swap on the activity's UI thread.
 */
package com.example.trackitall.ui.reisekosten

internal class SetupCalendarUpdate(
    val fragment: ReisekostenFragment,
    private val finalEntries: List<TravelEntry>
) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().runOnUiThread {
            fragment.travelTableAdapter = TravelTableAdapter(finalEntries.toMutableList(), fragment)
            fragment.travelTableRecyclerView.adapter = fragment.travelTableAdapter
            fragment.travelTableAdapter.notifyDataSetChanged()
        }
    }
}
