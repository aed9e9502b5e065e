/*
 * Shows a dialog for listing, adding and deleting Leistungspositionen held by the parent fragment
 * through GalleryFragmentInterface. The dialog keeps no list of its own. Each change is passed to
 * the parent, and the row views are then rebuilt from the parent's positions. If the parent
 * fragment does not implement the interface, the list shows empty and adding or deleting does
 * nothing. Closing runs onDismissListener so the host can react.
 */
package com.example.trackitall.ui.gallery

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.example.trackitall.R

class EditLeistungspositionenDialogFragment : DialogFragment() {

    var onDismissListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(requireContext())
        val dialogView = inflater.inflate(R.layout.dialog_edit_positions, null)

        val positionsContainer = dialogView.findViewById<LinearLayout>(R.id.llPositionsContainer)
        val etBezeichnung = dialogView.findViewById<EditText>(R.id.etPositionBezeichnung)
        val etVerguetung = dialogView.findViewById<EditText>(R.id.etPositionVerguetung)
        val btnAdd = dialogView.findViewById<Button>(R.id.btnAddPosition)
        val btnClose = dialogView.findViewById<Button>(R.id.btnCloseDialog)

        // Funktion zum Aktualisieren der Liste
        fun refreshPositions() {
            // Read anew on every refresh, so after each add or delete the rows match the parent's
            // current list.
            val positions = (parentFragment as? GalleryFragmentInterface)?.positions ?: emptyList()

            // Clearing first keeps rows from doubling, since the whole list is inflated again
            // below.
            positionsContainer.removeAllViews()  // Alle Views löschen

            for (position in positions) {
                val posView = inflater.inflate(R.layout.item_position_list, positionsContainer, false)
                val tvPositionName = posView.findViewById<TextView>(R.id.tvPositionName)
                val btnDelete = posView.findViewById<ImageButton>(R.id.btnDeletePosition)

                tvPositionName.text = position.bezeichnung

                // The listener captures this row's position object, so deleting hands that same
                // object back to the parent before the rows are rebuilt.
                btnDelete.setOnClickListener {
                    (parentFragment as? GalleryFragmentInterface)?.deletePosition(position)
                    refreshPositions()
                }

                positionsContainer.addView(posView)
            }
        }

        // Initiale Anzeige
        refreshPositions()

        // Listener für Hinzufügen-Button
        btnAdd.setOnClickListener {
            val bezeichnung = etBezeichnung.text.toString().trim().replace(";", ",") // ";" separates the fields in the files
            val verguetungText = etVerguetung.text.toString().trim()
            // A comma is read as the decimal point, so "12,50" becomes 12.5. Text that still does
            // not parse, such as "abc", gives null.
            val verguetung = verguetungText.replace(",", ".").toDoubleOrNull()

            // The check uses the parsed amount, so a non-numeric amount is rejected like an empty one.
            if (bezeichnung.isNotEmpty() && verguetung != null) {
                Log.d("EditPositions", "Füge neue Position hinzu: $bezeichnung, $verguetung")
                (parentFragment as? GalleryFragmentInterface)?.addNewPosition(bezeichnung, verguetung)
                Toast.makeText(requireContext(), "Position hinzugefügt", Toast.LENGTH_SHORT).show()
                // The fields are cleared only after a successful add, so rejected input stays in
                // place for the user to correct.
                etBezeichnung.text.clear()
                etVerguetung.text.clear()
                refreshPositions()
            } else {
                Toast.makeText(requireContext(), "Bitte beide Felder ausfüllen", Toast.LENGTH_SHORT).show()
            }
        }

        // Listener für Schließen-Button
        btnClose.setOnClickListener {
            dismiss()
        }

        builder.setView(dialogView)
        return builder.create()
    }

    /**
     * Runs on every dismissal, including the close button's dismiss(), after the base class has
     * finished its own handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }
}
