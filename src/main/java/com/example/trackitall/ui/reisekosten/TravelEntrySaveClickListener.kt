/*
 * Click listener that hands a save click to onSaveClick with the entry, its date, from, to and
 * country fields, the list, purpose spinner, fragment and dialog.
 */
package com.example.trackitall.ui.reisekosten

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner

class TravelEntrySaveClickListener(val entry: TravelEntry, val dateInput: EditText, val fromInput: EditText, val toInput: EditText, val countryInput: EditText, val entries: List<TravelEntry>, val purposeSpinner: Spinner, val fragment: ReisekostenFragment, val dialog: Dialog) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        onSaveClick(entry, dateInput, fromInput, toInput, countryInput, entries, purposeSpinner, fragment, dialog, v)
    }
}
