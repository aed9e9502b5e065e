/*
 * Callback run after one entry's country is assigned: on the UI thread it logs the result, then
 * passes the shared index and list to fetchAllCountriesProcessNext.
 */
package com.example.trackitall.ui.reisekosten

import android.util.Log

import kotlin.jvm.internal.Ref

internal class CountryAssignmentCallback(
    private val fragment: ReisekostenFragment,
    private val entry: TravelEntry,
    private val index: Ref.IntRef,
    private val entries: List<TravelEntry>,
    private val onFinished: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // A detached fragment ends the chain here, so nothing further runs.
        if (!fragment.isAdded) return
        fragment.activity?.runOnUiThread {
            Log.d("ReisekostenFragment", "🔍 Land zugewiesen für ${entry.date}: ${entry.from}/${entry.to} → ${entry.country}")
            fetchAllCountriesProcessNext(fragment, index, entries, onFinished)
        }
    }
}
