/*
 * Shows and saves the editor dialog for one work day, keyed by a dd.MM.yyyy date. show() inflates
 * the layout and fills status, times, comment, recorded activities and places from plain-text
 * files in app storage, then wires the pickers and buttons. Save goes through handleSave, which
 * cleans the place names and checks them against the places table, derives start and end from the
 * work-block rows and rewrites the pause log. It then hands over to handleSaveAction, which
 * rewrites the work-time, location, comment and activity files. Deleting strips the date from the
 * logs, and changes are announced to fragments as FragmentManager results named azbDataUpdated and
 * refreshTopCard.
 */
package com.example.trackitall.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.example.trackitall.R
import com.example.trackitall.ui.config.ThemeManager
import com.example.trackitall.ui.databases.DatabaseUtils
import com.google.android.material.card.MaterialCardView

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Properties

import org.json.JSONArray
import org.json.JSONException

/**
 * Holds one day's values as passed in. datum must be in dd.MM.yyyy form, because it is parsed with
 * that pattern, used as the key in every log and turned into the comment file name. status picks
 * the spinner's starting entry and decides whether the Urlaub event is sent on save. startTime,
 * endTime and pauseTime may be null and then show as empty fields.
 */
class EditAzbDialog(
    private val context: Context,
    private val datum: String,                 // z. B. "18.03.2025"
    private val status: String,                // "Normal", "Urlaub", ...
    private val startTime: String?,
    private val endTime: String?,
    private val pauseTime: String?,
    private val logDate: String
) {
    /**
     * Name of the file in filesDir that keeps the last server jobs JSON; loadExtraJobsSmart
     * rewrites it when the content hash changes, and loadFromCache reads it or deletes it when it
     * is unusable.
     */
    private val cacheFileName = "extra_jobs_cached.json"

    /**
     * Order matters here: the view becomes the dialog content before widgets are looked up, stored
     * values are loaded into fields before pickers are wired, the status listener is attached
     * after the initial selection, and focus moves to the dummy view only after dialog.show().
     */
    fun show() {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent view; the dialog window supplies the size, which is widened
        // further down.
        val dialogView = inflater.inflate(R.layout.dialog_edit_azb, null)
        val dialog = Dialog(context)

        val containerArbeitsBloecke = dialogView.findViewById<MaterialCardView>(R.id.containerArbeitsBloecke)
        val containerArbeitsBloeckeInner = dialogView.findViewById<LinearLayout>(R.id.containerArbeitsBloeckeInner)
        dialog.setContentView(dialogView)

        // --- Tätigkeit-Dropdown Toggle ---
        val arrowTaetigkeit = dialogView.findViewById<ImageView>(R.id.taetigkeitToggleArrow)
        val expandableTaetigkeit = dialogView.findViewById<LinearLayout>(R.id.taetigkeitExpandableContainer)
        // Each tap flips the activity input area between shown and hidden and swaps the arrow icon
        // to match the new state.
        arrowTaetigkeit.setOnClickListener {
            if (expandableTaetigkeit.visibility == View.VISIBLE) {
                expandableTaetigkeit.visibility = View.GONE
                arrowTaetigkeit.setImageResource(android.R.drawable.arrow_down_float)
            } else {
                expandableTaetigkeit.visibility = View.VISIBLE
                arrowTaetigkeit.setImageResource(android.R.drawable.arrow_up_float)
            }
        }

        // --- Manuelle Pause prüfen ---
        val sharedPrefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        // Read once here for the initial Leer handling; the status listener reads the same setting
        // again on every selection.
        val manualPauseEnabled = sharedPrefs.getBoolean("ManualPauseEnabled", false)

        // --- Status-Spinner befüllen ---
        val spinnerStatus = dialogView.findViewById<Spinner>(R.id.spinnerStatus)
        val adapter = ArrayAdapter.createFromResource(
            context,
            R.array.status_options,
            R.layout.spinner_item_bold
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_bold)
        spinnerStatus.adapter = adapter

        // getPosition returns -1 when the stored status is not one of the status_options entries,
        // and the spinner then stays on its default entry.
        val statusIndex = adapter.getPosition(status)
        if (statusIndex >= 0) spinnerStatus.setSelection(statusIndex)

        // „Leer“ → nur bei manueller Pause in „Normal“ umsetzen
        if (status == "Leer" && manualPauseEnabled) {
            val normalIndex = adapter.getPosition("Normal")
            if (normalIndex >= 0) spinnerStatus.setSelection(normalIndex)
        }

        // With a transparent window background, only the inflated layout's own drawing is visible
        // around the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)

        // The dialog takes 95 % of the screen width, for example 1026 px on a display 1080 px
        // wide.
        val width = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            this.width = width
        }

        val dateView = dialogView.findViewById<TextView>(R.id.dateAzb)
        dateView.text = datum

        val spinnerTaetigkeit = dialogView.findViewById<Spinner>(R.id.spinnerTaetigkeit)
        val editTaetigkeitDauer = dialogView.findViewById<EditText>(R.id.editTaetigkeitDauer)
        val buttonAddTaetigkeit = dialogView.findViewById<ImageButton>(R.id.buttonAddTaetigkeit)
        val editStart = dialogView.findViewById<EditText>(R.id.editStart)
        val editEnd = dialogView.findViewById<EditText>(R.id.editEnd)
        val editPause = dialogView.findViewById<EditText>(R.id.editPause)


        // Null values become empty text, so an unset time shows as a blank field.
        editStart.setText(startTime ?: "")
        editEnd.setText(endTime ?: "")
        editPause.setText(pauseTime ?: "")

        // These four fields take no keyboard input; a tap opens a picker, and the picker is the
        // only way their text changes.
        showForceOnlyClick(editStart) { showTimePicker(editStart) }
        showForceOnlyClick(editEnd) { showTimePicker(editEnd) }
        showForceOnlyClick(editPause) { showDurationPicker(editPause) }
        showForceOnlyClick(editTaetigkeitDauer) { showDurationPicker(editTaetigkeitDauer) }

        // --- Kommentar laden ---
        val editKommentar = dialogView.findViewById<EditText>(R.id.editKommentar)
        // The comment lives in its own file named from the date with dots replaced, e.g.
        // 18.03.2025 → azb_details/details_18-03-2025.txt; handleSaveAction and
        // deleteAllLogsForDate build the same path.
        val datumDatei = "details_${datum.replace(".", "-")}.txt"
        val kommentarFile = File(context.filesDir, "azb_details/$datumDatei")
        if (kommentarFile.exists()) {
            val kommentar = kommentarFile.readText()
            editKommentar.setText(kommentar)
        }

        // --- Vorhandene Tätigkeiten anzeigen ---
        val containerTaetigkeiten = dialogView.findViewById<LinearLayout>(R.id.containerTaetigkeiten)

        // Activities are stored as one line per date in azb_details_log.txt, in the form the save
        // path writes: "18.03.2025 | Tätigkeiten: Fahrtzeit: 1,50 Std, Besprechung: 0,75 Std".
        val logFile = File(context.filesDir, "azb_details_log.txt")
        if (logFile.exists()) {
            // Requiring a space or a pipe right after the date matches only lines whose key is
            // exactly this date; only the first such line is used.
            val logEntry = logFile.readLines().firstOrNull {
                it.startsWith("$datum ") || it.startsWith("$datum|")
            }
            if (logEntry != null) {
                // Group 1 lazily takes the text after "Tätigkeiten: " up to an optional " |
                // Kommentar:" tail anchored at the line end, so a line with such a tail yields
                // only the activity part.
                val regex = Regex("""Tätigkeiten: (.*?)(\s*\|\s*Kommentar:.*)?$""")
                val match = regex.find(logEntry)
                val taetigkeitenText = match?.groupValues?.getOrNull(1)
                // Entries are separated by the ", " from joinToString, so a decimal comma as in
                // "2,00 Std" stays inside its entry; an activity text containing ", " comes back
                // as two entries.
                val taetigkeiten = taetigkeitenText?.split(", ")?.map { it.trim() } ?: emptyList()

                // Each stored activity becomes a row with its own delete button. Deleting removes
                // only the view; the activity file is rewritten only when the day is saved.
                for (t in taetigkeiten) {
                    if (t.isBlank()) continue
                    val itemView = LayoutInflater.from(context).inflate(R.layout.taetigkeit_item_view, containerTaetigkeiten, false)
                    val textView = itemView.findViewById<TextView>(R.id.textTaetigkeit)
                    textView.text = t
                    itemView.findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener {
                        containerTaetigkeiten.removeView(itemView)
                    }
                    containerTaetigkeiten.addView(itemView)
                }
            }
        }

        // Status-Adapter erneut setzen
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_bold)
        // Assigning an adapter resets the spinner's selection, so the stored status and the Leer
        // rule are applied once more below.
        spinnerStatus.adapter = adapter

        if (statusIndex >= 0) spinnerStatus.setSelection(statusIndex)

        // „Leer“ → „Normal“ nur wenn manuelle Pause aktiv ist
        if (status == "Leer" && manualPauseEnabled) {
            val normalIndex = adapter.getPosition("Normal")
            if (normalIndex >= 0) spinnerStatus.setSelection(normalIndex)
        }

        // Icon für Status direkt öffnen
        val iconStatus = dialogView.findViewById<ImageView>(R.id.imageView3)
        // Tapping the status icon opens the spinner's dropdown as if the spinner itself had been
        // tapped.
        iconStatus.setOnClickListener {
            spinnerStatus.performClick() // direkt auf
        }

        // Tätigkeiten (async) laden
        loadExtraJobsSmart { extraJobs ->
            val extraAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_item,
                extraJobs
            )
            // loadExtraJobsSmart already calls back through runOnUiThread, so this post runs
            // straight away; with a context that is not an Activity the callback never arrives and
            // the activity spinner has no items.
            extraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            (context as? Activity)?.runOnUiThread {
                spinnerTaetigkeit.adapter = extraAdapter
            }
        }

        // Eintrag löschen + Dialog schließen + Fragment-Event feuern
        val deleteDayButton = dialogView.findViewById<ImageView>(R.id.buttonDeleteDay)
        // Deleting asks for confirmation first; only the positive button removes the day's data,
        // and Abbrechen just closes the question.
        deleteDayButton.setOnClickListener {
            val confirmDialog = AlertDialog.Builder(context)
                .setTitle("Eintrag für $datum löschen?")
                .setMessage("Möchten Sie alle Daten für diesen Tag wirklich vollständig entfernen?\n\nDies betrifft Arbeitszeit, Kommentare und Tätigkeiten.\n\n")
                .setPositiveButton("Ja, löschen") { _, _ ->
                    deleteAllLogsForDate(datum)
                    // The editor closes after the files have been rewritten, and the
                    // refreshTopCard result follows, so listeners read the updated files.
                    dialog.dismiss() // Dialog schließen
                    // Event an Fragment senden
                    (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult(
                        "refreshTopCard", Bundle()
                    )
                }
                .setNegativeButton("Abbrechen", null)
                .create()

            // The message view and the buttons are only available once the AlertDialog is showing,
            // which is why their colours are set in the show listener rather than on the builder.
            confirmDialog.setOnShowListener {
                // Textfarbe der Nachricht einstellen
                confirmDialog.findViewById<TextView>(android.R.id.message)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
            }

            confirmDialog.show()
        }


        // Tätigkeit-Button im Eingabebereich
        buttonAddTaetigkeit.setOnClickListener {
            // Before the jobs list has arrived, or when it is empty, nothing is selected.
            val selected = spinnerTaetigkeit.selectedItem?.toString() ?: return@setOnClickListener
            // The duration text comes from showDurationPicker, so a typical row reads
            // "Besprechung: 0,75 Std"; a blank duration adds nothing and keeps the current
            // selection.
            val dauerText = editTaetigkeitDauer.text.toString()
            if (dauerText.isNotBlank()) {
                val itemView = LayoutInflater.from(context).inflate(R.layout.taetigkeit_item_view, containerTaetigkeiten, false)
                // Die Dauer enthält bereits die Einheit „Std“
                itemView.findViewById<TextView>(R.id.textTaetigkeit).text = "$selected: $dauerText"
                itemView.findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener {
                    containerTaetigkeiten.removeView(itemView)
                }
                containerTaetigkeiten.addView(itemView)
                // The duration field is emptied, so the next activity needs its own picked
                // duration before it can be added.
                editTaetigkeitDauer.text.clear()
            }
        }

        val editStartOrt = dialogView.findViewById<EditText>(R.id.editStartOrt)
        val editZielOrt = dialogView.findViewById<EditText>(R.id.editZielOrt)

        // Places are prefilled only for a Normal day, from the location log lines of this date
        // that mention Normal.
        if (status == "Normal") {
            val locationLogFile = File(context.filesDir, "arbeitszeit_location_log.txt")
            if (locationLogFile.exists()) {
                // The filter matches the date anywhere in a line, and the first Start line and the
                // first Stop line among the matches are used.
                val logLines = locationLogFile.readLines().filter { it.contains(datum) && it.contains("Normal") }
                val startLine = logLines.firstOrNull { it.startsWith("Start;") }
                val stopLine = logLines.firstOrNull { it.startsWith("Stop;") }

                // Field 4 after splitting on ';' is the place: "Start; 18.03.2025; 08:00; Normal;
                // Berlin" gives "Berlin". Lines with fewer fields give null and leave the place
                // field empty.
                val startLocation = startLine?.split(";")?.getOrNull(4)?.trim()
                val stopLocation = stopLine?.split(";")?.getOrNull(4)?.trim()

                if (startLocation != null) {
                    // The setter object is the callback that receives the place, either at once
                    // for plain text or later on the UI thread when the stored value is a
                    // coordinate pair.
                    resolveOrtsname(context, startLocation, StartOrtTextSetter(editStartOrt))
                }

                if (stopLocation != null) {
                    resolveOrtsname(context, stopLocation, ZielOrtTextSetter(editZielOrt))
                }
            }
        }

        // Sichtbarkeit, wenn Status wechselt
        spinnerStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A Spinner reports its starting selection once it is laid out, so this also runs
            // right after the dialog opens and sets up the fields for the initial status, not only
            // on user changes.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedStatus = parent.getItemAtPosition(position).toString()
                // updateFieldLocking runs first and hides the block area for every status except
                // Normal; the branch below then decides the final visibility, which shows the
                // blocks for Leer as well when manual pauses are on.
                updateFieldLocking(selectedStatus, dialogView)
                // The preference is read again on every selection instead of reusing the value
                // read when the dialog opened.
                val isManualEnabled = sharedPrefs.getBoolean("ManualPauseEnabled", false)

                // Block rows appear only for Normal or Leer with manual pauses enabled; every
                // other combination hides the card, its header and the inner list.
                if (!(selectedStatus == "Normal" || selectedStatus == "Leer") || !isManualEnabled) {
                    containerArbeitsBloecke.visibility = View.GONE
                    dialogView.findViewById<LinearLayout>(R.id.headerArbeitsBloecke).visibility = View.GONE
                    containerArbeitsBloeckeInner.visibility = View.GONE
                } else {
                    containerArbeitsBloecke.visibility = View.VISIBLE
                    // Each selection rebuilds the rows from the files, so edits in the rows that
                    // were not saved are discarded when the status is changed and changed back.
                    containerArbeitsBloeckeInner.removeAllViews()

                    // At most the first 20 computed blocks are turned into rows.
                    val arbeitsbloecke = ladeArbeitsbloecke(datum).take(20)
                    val inflater = LayoutInflater.from(context)

                    // When no block can be computed, for example because the work log lacks Normal
                    // Start or Stop lines for the date, a single empty row is offered.
                    if (arbeitsbloecke.isEmpty()) {
                        addLeereBlockZeile(containerArbeitsBloeckeInner)
                    } else {
                        arbeitsbloecke.forEachIndexed { index, (start, ende) ->
                            val row = inflater.inflate(R.layout.block_row_item, containerArbeitsBloeckeInner, false)
                            val editStart = row.findViewById<EditText>(R.id.editBlockStart)
                            val editEnd = row.findViewById<EditText>(R.id.editBlockEnd)
                            val deleteButton = row.findViewById<ImageButton>(R.id.buttonDeleteBlock)

                            editStart.setText(start)
                            editEnd.setText(ende)
                            // These rows use the touch-consuming helper; the action objects are
                            // the picker callbacks bound to this row and to the block container.
                            showForceOnlyClick(editStart, StartTimePickerAction(this@EditAzbDialog, editStart, row, containerArbeitsBloeckeInner))

                            showForceOnlyClick(editEnd, EndTimePickerAction(this@EditAzbDialog, editEnd, row, containerArbeitsBloeckeInner))

                            // Rows alternate between a light grey and a white background by index.
                            row.setBackgroundColor(if (index % 2 == 0) Color.parseColor("#F5F5F5") else Color.WHITE)

                            // The first row's button becomes an add button that appends an empty
                            // row; later rows keep a delete button.
                            if (index == 0) {
                                deleteButton.setImageResource(android.R.drawable.ic_input_add)
                                deleteButton.visibility = View.VISIBLE
                                deleteButton.setOnClickListener {
                                    addLeereBlockZeile(containerArbeitsBloeckeInner)
                                }
                            } else {
                                deleteButton.visibility = View.VISIBLE
                                deleteButton.setOnClickListener {
                                    // After the row is removed, the remaining complete rows are
                                    // read back and the pause log is rewritten at once, before any
                                    // save; rows missing a start or an end are skipped.
                                    containerArbeitsBloeckeInner.removeView(row)

                                    val neueBloecke = mutableListOf<Pair<String, String>>()
                                    for (i in 0 until containerArbeitsBloeckeInner.childCount) {
                                        val child = containerArbeitsBloeckeInner.getChildAt(i)
                                        val s = child.findViewById<EditText>(R.id.editBlockStart).text.toString().trim()
                                        val e = child.findViewById<EditText>(R.id.editBlockEnd).text.toString().trim()
                                        if (s.isNotBlank() && e.isNotBlank()) {
                                            neueBloecke.add(s to e)
                                        }
                                    }
                                    updatePauseLogFromArbeitsbloecke(datum, neueBloecke)
                                    Toast.makeText(context, "Block gelöscht", Toast.LENGTH_SHORT).show()
                                }
                            }

                            containerArbeitsBloeckeInner.addView(row)
                        }
                    }

                    dialogView.findViewById<LinearLayout>(R.id.headerArbeitsBloecke).visibility = View.VISIBLE
                    containerArbeitsBloeckeInner.visibility = View.VISIBLE
                }

                val icon = dialogView.findViewById<TextView>(R.id.textTypIcon)
                // Each listed status gets its own icon; any other status, Normal included, shows
                // the tool icon.
                val emoji = when (selectedStatus) {
                    "Urlaub" -> "🏖️"
                    "Krankheit" -> "🚑"
                    "Feiertag" -> "🏛️"
                    "Wochenende" -> "🌇"
                    "Überzeit" -> "⏱️"
                    "Leer" -> "⚠️"
                    else -> "⚒️"
                }
                icon.text = emoji
                icon.visibility = View.VISIBLE
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }


        // Cancel writes nothing itself, but pause log rewrites already triggered by deleting block
        // rows stay in place; the azbDataUpdated result is still sent.
        dialogView.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
            // Event an Fragment senden trotz "Abbrechen"
            (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult(
                "azbDataUpdated", Bundle()
            )
        }

        val buttonSave = dialogView.findViewById<Button>(R.id.buttonSave)
        // SaveClickListener is handed the widgets, this dialog instance and the dialog, matching
        // handleSave's parameter list.
        buttonSave.setOnClickListener(
            SaveClickListener(spinnerStatus, editStart, editEnd, editStartOrt, editZielOrt, this, containerArbeitsBloeckeInner, dialogView, dialog)
        )

        ThemeManager.loadTheme(context, ApplyButtonThemes(dialogView))

        dialog.show()

        val focusDummy = dialogView.findViewById<View>(R.id.focusDummy)
        // Focus is requested on the dummy view only after show(), so none of the input fields
        // holds focus when the dialog opens.
        focusDummy?.requestFocus()

    }



    /** Speichern-Knopf des Dialogs (über SaveClickListener). */
    internal fun handleSave(
        spinnerStatus: Spinner,
        editStart: EditText,
        editEnd: EditText,
        editStartOrt: EditText,
        editZielOrt: EditText,
        containerArbeitsBloeckeInner: LinearLayout,
        dialogView: View,
        dialog: Dialog,
        v: View
    ) {
        // selectedItem is read without a null check, so the status spinner must hold at least one
        // entry at this point.
        val selectedStatus = spinnerStatus.selectedItem.toString()
        val startInput = editStart.text.toString().trim()
        val endInput = editEnd.text.toString().trim()

        val locationInputStart = editStartOrt.text.toString().trim()
        val locationInputZiel = editZielOrt.text.toString().trim()

        // An empty cleaned place becomes "-", the marker for no place: it skips the database check
        // and is written as is to the location log.
        val startInputSanitized = sanitizeOrtInput(locationInputStart).ifBlank { "-" }
        val zielInputSanitized = sanitizeOrtInput(locationInputZiel).ifBlank { "-" }

        // The cleaned text is written back with the cursor at the end, so the user sees the
        // corrected names even when a hint dialog follows.
        editStartOrt.setText(startInputSanitized)
        editStartOrt.setSelection(startInputSanitized.length)
        editZielOrt.setText(zielInputSanitized)
        editZielOrt.setSelection(zielInputSanitized.length)

        val hinweise = mutableListOf<String>()
        // A hint about cleaning appears only when the cleaned name differs from the typed one and
        // is found; a name missing from the places table gets the not-found hint instead. For
        // example, "12 Ulm" loses its leading digits and, if found, is reported as cleaned.
        val startValid = startInputSanitized == "-" || checkOrtInDatabase(startInputSanitized)
        if (locationInputStart != startInputSanitized && startValid && startInputSanitized != "-") {
            hinweise += "Startort wurde automatisch bereinigt:\n→ $startInputSanitized"
        } else if (startInputSanitized != "-" && !startValid) {
            hinweise += "Startort nicht gefunden:\n→ \"$startInputSanitized\"\nBitte überprüfen Sie die Schreibweise."
        }

        val zielValid = zielInputSanitized == "-" || checkOrtInDatabase(zielInputSanitized)
        if (locationInputZiel != zielInputSanitized && zielValid && zielInputSanitized != "-") {
            hinweise += "Zielort wurde automatisch bereinigt:\n→ $zielInputSanitized"
        } else if (zielInputSanitized != "-" && !zielValid) {
            hinweise += "Zielort nicht gefunden:\n→ \"$zielInputSanitized\"\nBitte überprüfen Sie die Schreibweise."
        }

        // Only rows with both a start and an end count, and they keep their order in the
        // container; they are not sorted by time.
        val arbeitsbloecke = mutableListOf<Pair<String, String>>()
        for (i in 0 until containerArbeitsBloeckeInner.childCount) {
            val row = containerArbeitsBloeckeInner.getChildAt(i)
            val startFc = row.findViewById<EditText>(R.id.editBlockStart).text.toString().trim()
            val endFc = row.findViewById<EditText>(R.id.editBlockEnd).text.toString().trim()
            if (startFc.isNotBlank() && endFc.isNotBlank()) {
                arbeitsbloecke.add(startFc to endFc)
            }
        }

        // Example: rows 08:00–12:00 and 12:30–17:00 give start 08:00 and end 17:00, the first
        // row's start and the last row's end. Without complete rows, the plain start and end
        // fields are used.
        val firstBlock = arbeitsbloecke.firstOrNull()
        val actualStart = firstBlock?.first ?: startInput
        val actualEnd = if (arbeitsbloecke.size >= 2) arbeitsbloecke.last().second
        else if (arbeitsbloecke.size == 1) arbeitsbloecke.first().second
        else endInput

        // Runs before the hint dialog, so the pause log is already rewritten even if the user
        // chooses "Nochmal überarbeiten". Without block rows (manual pauses off) the day's
        // pauses stay as they are.
        if (containerArbeitsBloeckeInner.childCount > 0) updatePauseLogFromArbeitsbloecke(datum, arbeitsbloecke)

        // With hints, saving stops here. The day is written only if the user picks Übernehmen,
        // whose listener receives the values derived above; Nochmal überarbeiten leaves the editor
        // open.
        if (hinweise.isNotEmpty()) {
            val confirmDialog = AlertDialog.Builder(context)
                .setTitle("Hinweis zur Eingabe")
                .setMessage("Folgende Hinweise zur Ortsangabe:\n\n" + hinweise.joinToString("\n\n") + "\n\n")
                .setPositiveButton("Übernehmen", ConfirmClickListener(this, selectedStatus, actualStart, actualEnd, startInputSanitized, zielInputSanitized, dialogView, dialog))
                .setNegativeButton("Nochmal überarbeiten", null)
                .create()

            confirmDialog.setOnShowListener {
                confirmDialog.findViewById<TextView>(android.R.id.message)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
                confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
                confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                    ContextCompat.getColor(context, R.color.textPrimary)
                )
            }

            confirmDialog.show()
            return
        }

        // handleSaveAction validates the input and writes the work-time and detail files. When it
        // returns false, a toast has explained the problem and the dialog stays open.
        if (!handleSaveAction(selectedStatus, actualStart, actualEnd, startInputSanitized, zielInputSanitized, dialogView, dialog)) return

        val feiertagName = dialogView.findViewById<EditText>(R.id.editFeiertagName)
            .text.toString().trim()
        val kommentar = dialogView.findViewById<EditText>(R.id.editKommentar)
            .text.toString().trim()
        val containerTaetigkeiten = dialogView.findViewById<LinearLayout>(R.id.containerTaetigkeiten)

        val taetigkeitenListe = mutableListOf<String>()
        for (i in 0 until containerTaetigkeiten.childCount) {
            val child = containerTaetigkeiten.getChildAt(i)
            val text = child.findViewById<TextView>(R.id.textTaetigkeit).text.toString()
            if (text.isNotBlank()) taetigkeitenListe.add(text)
        }

        val datumKommentarDatei = "details_${datum.replace(".", "-")}.txt"
        val kommentarFile = File(context.filesDir, "azb_details/$datumKommentarDatei")
        if (kommentar.isNotBlank()) {
            val ordner = kommentarFile.parentFile
            // The azb_details folder is created when the first comment is saved.
            if (!ordner.exists()) ordner.mkdirs()
            kommentarFile.writeText(kommentar)
            Log.i("EditAzbDialog", "📄 Kommentar gespeichert für $datum")
        } else if (kommentarFile.exists()) {
            kommentarFile.delete()
            Log.i("EditAzbDialog", "🗑️ Kommentar-Datei gelöscht für $datum (leer)")
        }

        // The day's old activity line is always dropped; the file is rewritten even when no
        // activities remain, which clears the entry for this date.
        val taetigkeitenLogFile = File(context.filesDir, "azb_details_log.txt")
        val lines = if (taetigkeitenLogFile.exists()) {
            taetigkeitenLogFile.readLines().filterNot { it.startsWith("$datum ") || it.startsWith("$datum|") }.toMutableList()
        } else mutableListOf()
        if (taetigkeitenListe.isNotEmpty()) {
            val neueZeile = "$datum | Tätigkeiten: ${taetigkeitenListe.joinToString()}"
            lines.add(neueZeile)
            taetigkeitenLogFile.writeText(lines.joinToString("\n") + "\n")
            Log.i("EditAzbDialog", "📌 Tätigkeiten gespeichert für $datum")
        } else {
            taetigkeitenLogFile.writeText(lines.joinToString("\n") + "\n")
            Log.i("EditAzbDialog", "ℹ️ Keine Tätigkeiten für $datum – Eintrag ggf. entfernt")
        }

        // On this path the refreshTopCard result is sent in addition to the azbDataUpdated result
        // from handleSaveAction.
        dialog.dismiss()
        (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult(
            "refreshTopCard", Bundle()
        )
    }


    // Hilfsfunktionen
    private fun showForceOnlyClick(editText: EditText, onClick: () -> Unit) {
        // Turns an EditText into a tap target: TYPE_NULL together with focus and cursor turned off
        // keeps the soft keyboard from opening, and onClick runs once each time the finger lifts.
        editText.apply {
            inputType = InputType.TYPE_NULL
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
            isClickable = true

            // Returning true consumes every touch event, so the EditText's own touch handling
            // never runs; performClick keeps accessibility click handling working.
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    view.performClick()
                    onClick()
                }
                true
            }
        }
    }

    /**
     * Used for empty block rows: it only turns focus off and relies on an ordinary click listener,
     * leaving the input type unchanged.
     */
    fun forceOnlyClick(view: View, onClick: () -> Unit) {
        view.apply {
            isFocusable = false
            isClickable = true
            setOnClickListener {
                onClick()
            }
        }
    }

    /**
     * Appends an empty block row whose fields open the validating time picker, then calls
     * rebuildBlockIcons. That call replaces the delete listener set below, so the new row, being
     * last, ends up with an add button.
     */
    private fun addLeereBlockZeile(blockContainer: LinearLayout) {
        val inflater = LayoutInflater.from(context)
        val row = inflater.inflate(R.layout.block_row_item, blockContainer, false)

        val editStart = row.findViewById<EditText>(R.id.editBlockStart)
        val editEnd = row.findViewById<EditText>(R.id.editBlockEnd)
        val deleteButton = row.findViewById<ImageButton>(R.id.buttonDeleteBlock)

        editStart.setTextColor(Color.BLACK)
        editEnd.setTextColor(Color.BLACK)

        editStart.setText("")
        editEnd.setText("")

        forceOnlyClick(editStart) { showTimePicker(editStart, row, blockContainer) }
        forceOnlyClick(editEnd) { showTimePicker(editEnd, row, blockContainer) }

        deleteButton.setImageResource(android.R.drawable.ic_menu_delete)
        deleteButton.visibility = View.VISIBLE
        deleteButton.setOnClickListener {
            blockContainer.removeView(row)
            val neueBloecke = mutableListOf<Pair<String, String>>()
            for (i in 0 until blockContainer.childCount) {
                val child = blockContainer.getChildAt(i)
                val startFc = child.findViewById<EditText>(R.id.editBlockStart).text.toString().trim()
                val endFc = child.findViewById<EditText>(R.id.editBlockEnd).text.toString().trim()
                if (startFc.isNotBlank() && endFc.isNotBlank()) neueBloecke.add(startFc to endFc)
            }
            updatePauseLogFromArbeitsbloecke(datum, neueBloecke)
            Toast.makeText(context, "Block gelöscht", Toast.LENGTH_SHORT).show()
        }

        blockContainer.addView(row)

        // The black text colour is applied again on a later UI loop pass, after the row has been
        // added to the container.
        row.post {
            editStart.setTextColor(ContextCompat.getColor(context, R.color.black))
            editEnd.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        rebuildBlockIcons(blockContainer)
    }

    /**
     * Reassigns every row's button by position: the last row (or the only row) gets an add button
     * and all others a delete button. Deleting here only removes the view and rebuilds the icons;
     * the pause log is left for handleSave to rewrite. Example: with three rows, rows 1 and 2
     * delete and row 3 adds.
     */
    private fun rebuildBlockIcons(blockContainer: LinearLayout) {
        val total = blockContainer.childCount
        for (i in 0 until total) {
            val row = blockContainer.getChildAt(i)
            val deleteButton = row.findViewById<ImageButton>(R.id.buttonDeleteBlock)
            deleteButton.setOnClickListener(null) // vorheriges Verhalten löschen

            when {
                total == 1 -> {
                    deleteButton.setImageResource(android.R.drawable.ic_input_add)
                    deleteButton.visibility = View.VISIBLE
                    deleteButton.setOnClickListener {
                        addLeereBlockZeile(blockContainer)
                        rebuildBlockIcons(blockContainer)
                    }
                }
                i == total - 1 -> {
                    deleteButton.setImageResource(android.R.drawable.ic_input_add)
                    deleteButton.visibility = View.VISIBLE
                    deleteButton.setOnClickListener {
                        addLeereBlockZeile(blockContainer)
                        rebuildBlockIcons(blockContainer)
                    }
                }
                else -> {
                    deleteButton.setImageResource(android.R.drawable.ic_menu_delete)
                    deleteButton.visibility = View.VISIBLE
                    deleteButton.setOnClickListener {
                        blockContainer.removeView(row)
                        rebuildBlockIcons(blockContainer)
                    }
                }
            }
        }
    }

    /**
     * Reconstructs a day's work blocks: the first Normal Start and Stop lines of the date in
     * azb_log.txt bound the day, and the paired pauses from pausen_log.txt cut it. Example:
     * 08:00–17:00 with pauses 12:00–12:30 and 15:00–15:15 gives 08:00–12:00, 12:30–15:00 and
     * 15:15–17:00. Returns an empty list when the work log, a valid date or either Normal line is
     * missing.
     */
    private fun ladeArbeitsbloecke(datum: String): List<Pair<String, String>> {
        val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
        val azbFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val pauseFile = File(context.filesDir, "pausen_log.txt")

        if (!azbFile.exists()) {
            return emptyList()
        }

        // The pause log is keyed by ISO dates, so 18.03.2025 becomes 2025-03-18; a date that
        // cannot be parsed gives no blocks.
        val isoDate = try {
            LocalDate.parse(datum, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        } catch (e: Exception) {
            Log.e("EditAzbDialog", "❌ Ungültiges Datum: $datum", e)
            return emptyList()
        }

        // Arbeitszeit Start/Stop aus Normal-Block finden
        val arbeitsStartStr = azbFile.readLines()
            .firstOrNull { it.startsWith("Start; $datum;") && it.contains("; Normal") }
            ?.split(";")?.getOrNull(2)?.trim()

        // The work log is read twice, once for the Start line and once for the Stop line; field 2
        // is the time, as in "Stop; 18.03.2025; 17:00; Normal".
        val arbeitsEndeStr = azbFile.readLines()
            .firstOrNull { it.startsWith("Stop; $datum;") && it.contains("; Normal") }
            ?.split(";")?.getOrNull(2)?.trim()

        if (arbeitsStartStr == null || arbeitsEndeStr == null) {
            return emptyList()
        }

        val arbeitsStart = LocalTime.parse(arbeitsStartStr, timeFormatter)
        val arbeitsEnde = LocalTime.parse(arbeitsEndeStr, timeFormatter)

        // Pausenzeiten aus pausen_log.txt (ISO-Datum!)
        val pausen = if (pauseFile.exists()) {
            // Consecutive lines of the date are paired by position (first with second, third with
            // fourth, and so on), and only pairs of Start followed by Stop survive; the pairs are
            // then ordered with WorkBlockStartComparator before the loop below walks them.
            pauseFile.readLines()
                .filter { it.startsWith("$isoDate;") }
                .mapNotNull {
                    val parts = it.split(";").map { p -> p.trim() }
                    // Lines with fewer than three fields are skipped; "2025-03-18; Start; 12:00"
                    // yields Start paired with 12:00.
                    if (parts.size < 3) null else parts[1] to LocalTime.parse(parts[2], timeFormatter)
                }
                .chunked(2)
                .filter { it.size == 2 && it[0].first == "Start" && it[1].first == "Stop" }
                .map { it[0].second to it[1].second }
                .sortedWith(WorkBlockStartComparator())
        } else {
            emptyList()
        }

        // Arbeitsblöcke berechnen
        val arbeitsbloecke = mutableListOf<Pair<LocalTime, LocalTime>>()
        var aktuellerStart = arbeitsStart

        for ((pStart, pStop) in pausen) {
            // A block is added only when the current start lies before the pause start. A pause
            // that begins at or before the current start adds no block, but it still moves the
            // start to its end.
            if (aktuellerStart.isBefore(pStart)) {
                arbeitsbloecke.add(aktuellerStart to pStart)
            }
            aktuellerStart = pStop
        }

        // The time left after the last pause becomes the final block if the current start lies
        // before the work end.
        if (aktuellerStart.isBefore(arbeitsEnde)) {
            arbeitsbloecke.add(aktuellerStart to arbeitsEnde)
        }

        val result = arbeitsbloecke.map {
            it.first.format(timeFormatter) to it.second.format(timeFormatter)
        }

        // Debug-Ausgabe
        Log.d("EditAzbDialog", "📋 Arbeitsblöcke für $datum: $result")

        return result
    }

    /**
     * Rewrites the date's pause lines from the gaps between consecutive blocks, taken in the order
     * given. Example: 08:00–12:00 and 12:30–17:00 produce "2025-03-18; Start; 12:00" and
     * "2025-03-18; Stop; 12:30". With zero blocks or one block, no pause lines remain for the
     * date. Other dates' lines are kept, and the new lines go to the end of the file.
     */
    private fun updatePauseLogFromArbeitsbloecke(datum: String, arbeitsbloecke: List<Pair<String, String>>) {
        val inputFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        // ISO_DATE formats a LocalDate as yyyy-MM-dd, the same prefix that ladeArbeitsbloecke
        // filters on.
        val isoFormat = DateTimeFormatter.ISO_DATE

        val isoDate = try {
            LocalDate.parse(datum, inputFormat).format(isoFormat)
        } catch (e: Exception) {
            Log.e("EditAzbDialog", "❌ Ungültiges Datum für PauseLog: $datum", e)
            return
        }

        val pauseFile = File(context.filesDir, "pausen_log.txt")
        val existingLines = if (pauseFile.exists()) {
            pauseFile.readLines().filterNot { it.startsWith("$isoDate;") }.toMutableList()
        } else {
            mutableListOf()
        }

        val newPauses = mutableListOf<String>()
        // size - 1 makes the loop run once per neighbouring pair; for an empty list the range 0
        // until -1 is empty.
        for (i in 0 until arbeitsbloecke.size - 1) {
            val pauseStart = arbeitsbloecke[i].second
            val pauseEnd = arbeitsbloecke[i + 1].first
            if (pauseStart.isNotBlank() && pauseEnd.isNotBlank()) {
                newPauses.add("$isoDate; Start; $pauseStart")
                newPauses.add("$isoDate; Stop; $pauseEnd")
            }
        }

        // Schreibe ISO-Datum ins pausen_log.txt
        pauseFile.writeText((existingLines + newPauses).joinToString("\n") + "\n")
        Log.i("EditAzbDialog", "✅ Pausen für $isoDate aktualisiert. Gesamt: ${newPauses.size / 2} Pausenblöcke")
    }

    /**
     * Removes the date from four files: lines containing "; date;" in the work and location logs,
     * the date-keyed line in the activity log, and the comment file. It then posts azbDataUpdated
     * and shows a toast.
     */
    private fun deleteAllLogsForDate(datum: String) {
        val azbFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "azb_log.txt")
        val locationLog = File(context.filesDir, "arbeitszeit_location_log.txt")
        val taetigkeitenLog = File(context.filesDir, "azb_details_log.txt")
        val kommentarFile = File(
            context.filesDir,
            "azb_details/details_${datum.replace(".", "-")}.txt"
        )

        // Arbeitszeitlog löschen
        if (azbFile.exists()) {
            // The "; date;" pattern matches each line form these logs hold for a day, such as
            // "Start; 18.03.2025; 08:00; Normal" and "Urlaub; 18.03.2025; -; Urlaub".
            val updatedLines = azbFile.readLines().filterNot { it.contains("; $datum;") }
            azbFile.writeText(updatedLines.joinToString("\n") + "\n")
        }

        // Standortlog löschen
        if (locationLog.exists()) {
            val updatedLines = locationLog.readLines().filterNot { it.contains("; $datum;") }
            locationLog.writeText(updatedLines.joinToString("\n") + "\n")
        }

        // Tätigkeitenlog löschen
        if (taetigkeitenLog.exists()) {
            val updatedLines = taetigkeitenLog.readLines().filterNot {
                it.startsWith("$datum ") || it.startsWith("$datum|")
            }
            taetigkeitenLog.writeText(updatedLines.joinToString("\n") + "\n")
        }

        // Kommentardatei löschen
        if (kommentarFile.exists()) {
            kommentarFile.delete()
        }

        // Liste aktualisieren
        (context as? Activity)?.runOnUiThread {
            (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult("azbDataUpdated", Bundle())

        }

        Toast.makeText(context, "Alle Einträge für $datum wurden gelöscht.", Toast.LENGTH_SHORT).show()
        Log.i("EditAzbDialog", "🗑️ Alle Logs für $datum entfernt.")
    }

    /**
     * Validates by status and writes the day. Normal needs a start and an end that are both set
     * and not equal, and goes to saveNormalEntryToAzbLog; Feiertag needs a name; every other
     * status goes to saveSpecialEntryToLogs. It then stores the comment and activities, closes the
     * dialog and sends azbDataUpdated. Returns false with a toast when validation fails, before
     * anything is written.
     */
    internal fun handleSaveAction(
        selectedStatus: String,
        startTimeStr: String,
        endTimeStr: String,
        startOrt: String,
        zielOrt: String,
        dialogView: View,
        dialog: Dialog
    ): Boolean {
        val feiertagName = dialogView.findViewById<EditText>(R.id.editFeiertagName)
            .text.toString().trim()
        val kommentar = dialogView.findViewById<EditText>(R.id.editKommentar)
            .text.toString().trim()

        // 1) Haupt-Blockeinträge speichern
        if (selectedStatus == "Normal") {
            if (startTimeStr.isBlank() || endTimeStr.isBlank()) {
                Toast.makeText(
                    dialogView.context,
                    "Bitte Start- und Endzeit angeben",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            // The comparison is on the text, so only identical strings such as "08:00" and "08:00"
            // are rejected.
            if (startTimeStr == endTimeStr) {
                Toast.makeText(
                    dialogView.context,
                    "Start- und Endzeit dürfen nicht gleich sein",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            saveNormalEntryToAzbLog(
                date = datum,
                start = startTimeStr,
                end = endTimeStr,
                startOrt = startOrt,
                zielOrt = zielOrt
            )
        } else {
            // z.B. Feiertag erfordert einen Namen
            if (selectedStatus == "Feiertag" && feiertagName.isBlank()) {
                Toast.makeText(
                    dialogView.context,
                    "Bitte Feiertagsbezeichnung angeben",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            saveSpecialEntryToLogs(datum, selectedStatus, feiertagName)
        }

        // 2) Weitere Logs in azb_details... speichern
        val containerTaetigkeiten = dialogView.findViewById<LinearLayout>(R.id.containerTaetigkeiten)
        val taetigkeitenListe = mutableListOf<String>()
        for (i in 0 until containerTaetigkeiten.childCount) {
            val item = containerTaetigkeiten.getChildAt(i)
            val text = item.findViewById<TextView>(R.id.textTaetigkeit).text.toString()
            if (text.isNotBlank()) taetigkeitenListe.add(text)
        }

        val datumKommentarDatei = "details_${datum.replace(".", "-")}.txt"
        val kommentarFile = File(dialogView.context.filesDir, "azb_details/$datumKommentarDatei")
        // A blank comment deletes the day's comment file instead of leaving an empty one.
        if (kommentar.isNotBlank()) {
            kommentarFile.parentFile?.mkdirs()
            kommentarFile.writeText(kommentar)
        } else if (kommentarFile.exists()) {
            kommentarFile.delete()
        }

        val taetigkeitenLogFile = File(dialogView.context.filesDir, "azb_details_log.txt")
        val lines = if (taetigkeitenLogFile.exists()) {
            taetigkeitenLogFile.readLines()
                .filterNot { it.startsWith("$datum ") || it.startsWith("$datum|") }
                .toMutableList()
        } else {
            mutableListOf()
        }
        if (taetigkeitenListe.isNotEmpty()) {
            // joinToString with its default ", " separator produces the list that show() splits
            // again on ", ".
            val neueZeile = "$datum | Tätigkeiten: ${taetigkeitenListe.joinToString()}"
            lines.add(neueZeile)
        }
        // The file is rewritten even without activities, which removes the date's earlier line.
        taetigkeitenLogFile.writeText(lines.joinToString("\n") + "\n")

        // 3) Dialog schließen
        dialog.dismiss()
        // Event für Fragment abfeuern
        (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult(
            "azbDataUpdated", Bundle()
        )
        return true
    }

    /**
     * Replaces every line of the date in the work log and in the location log with one status line
     * such as "Urlaub; 18.03.2025; -; Urlaub", where the time field holds "-". For a status
     * without a line here, such as Leer, neither file is touched and the day's old lines remain.
     */
    private fun saveSpecialEntryToLogs(date: String, status: String, feiertagsName: String? = null) {
        val azbFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "azb_log.txt"
        )
        val locationFile = File(
            context.filesDir,
            "arbeitszeit_location_log.txt"
        )

        // Bestehende Logs bereinigen
        val cleanedAzbLines = if (azbFile.exists()) {
            azbFile.readLines().filterNot { it.contains("; $date;") }.toMutableList()
        } else {
            mutableListOf()
        }

        val cleanedLocationLines = if (locationFile.exists()) {
            locationFile.readLines().filterNot { it.contains("; $date;") }.toMutableList()
        } else {
            mutableListOf()
        }

        val lineEntry = when (status) {
            "Urlaub" -> "Urlaub; $date; -; Urlaub"
            "Krankheit" -> "Krankheit; $date; -; Krankheit"
            "Feiertag" -> {
                // A null or blank name falls back to getFeiertagsvorschlag, which yields the
                // generic "Feiertag" for dates it does not know.
                val feiertagsZusatz = feiertagsName?.takeIf { it.isNotBlank() }
                    ?: getFeiertagsvorschlag(date)
                "Feiertag; $date; -; $feiertagsZusatz"
            }
            "Überzeit" -> "Überzeit; $date; -; Überzeit"
            else -> null
        }

        // The work log is written before the location log; an exception from either write is
        // caught, logged and shown as a toast.
        lineEntry?.let {
            try {
                cleanedAzbLines.add(it)
                cleanedLocationLines.add(it)

                azbFile.writeText(cleanedAzbLines.joinToString("\n") + "\n")
                locationFile.writeText(cleanedLocationLines.joinToString("\n") + "\n")

                Log.i("EditAzbDialog", "✔️ $status für $date gespeichert mit Zusatz: ${feiertagsName ?: "-"}")

                (context as? Activity)?.runOnUiThread {
                    // A day that becomes Urlaub is the "Urlaub" event whose vacation day HomeFragment deducts.
                    (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult(
                        "azbDataUpdated", Bundle().apply { if (status == "Urlaub" && this@EditAzbDialog.status != "Urlaub") putString("event", status) }
                    )
                }
            } catch (e: Exception) {
                Log.e("EditAzbDialog", "❌ Fehler beim Speichern von $status", e)
                Toast.makeText(context, "Fehler beim Speichern von $status", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Rounds HH:mm to the nearest quarter hour by adding 7 minutes and truncating to a multiple of
     * 15: 08:07 gives 487 + 7 = 494 → 480 = 08:00, and 08:08 gives 495 → 08:15. Text without a
     * colon or with non-numeric parts is returned unchanged.
     */
    private fun roundToQuarterHour(time: String): String {
        return try {
            val parts = time.split(":")
            val hour = parts[0].toInt()
            val minute = parts[1].toInt()

            val totalMin = hour * 60 + minute
            val rounded = ((totalMin + 7) / 15) * 15
            val newHour = rounded / 60
            val newMin = rounded % 60
            String.format("%02d:%02d", newHour, newMin)
        } catch (e: Exception) {
            time
        }
    }

    /**
     * Only Normal leaves the field enabled, focusable and clickable; every other status disables
     * it.
     */
    private fun lockField(status: String, view: EditText) {
        val isNormal = status == "Normal"
        view.apply {
            isEnabled = isNormal
            isFocusable = isNormal
            isFocusableInTouchMode = isNormal
            isClickable = isNormal
        }
    }

    /**
     * Applies a status to the form: it locks or unlocks the inputs and, for Normal, shows either
     * the plain start, end and pause fields or the work blocks, depending on the manual-pause
     * setting. For other statuses it hides all time inputs and fills the hint card with the daily
     * hours for Urlaub, Feiertag, Überzeit and Krankheit.
     */
    private fun updateFieldLocking(status: String, view: View) {
        val isNormal = status == "Normal"

        lockField(status, view.findViewById(R.id.editStart))
        lockField(status, view.findViewById(R.id.editEnd))
        lockField(status, view.findViewById(R.id.editPause))
        lockField(status, view.findViewById(R.id.editStartOrt))
        lockField(status, view.findViewById(R.id.editZielOrt))
        lockField(status, view.findViewById(R.id.editTaetigkeitDauer))
        lockField(status, view.findViewById(R.id.editKommentar))

        val spinnerTaetigkeit = view.findViewById<Spinner>(R.id.spinnerTaetigkeit)
        spinnerTaetigkeit.isEnabled = isNormal

        val buttonAddTaetigkeit = view.findViewById<ImageButton>(R.id.buttonAddTaetigkeit)
        buttonAddTaetigkeit.isEnabled = isNormal

        val cardUeberzeitHinweis = view.findViewById<CardView>(R.id.cardUeberzeitHinweis)
        val textUeberzeitHinweis = view.findViewById<TextView>(R.id.textUeberzeitHinweis)
        val cardFeiertagName = view.findViewById<CardView>(R.id.cardFeiertagName)
        val editFeiertagName = view.findViewById<EditText>(R.id.editFeiertagName)

        // Daily hours are the weekly hours divided by five, e.g. 38.5 → 7.7.
        val dailyHours = calculateDailyHours()
        val headerArbeitsBloecke = view.findViewById<LinearLayout>(R.id.headerArbeitsBloecke)
        val containerArbeitsBloeckeInner = view.findViewById<LinearLayout>(R.id.containerArbeitsBloeckeInner)
        val editStart = view.findViewById<EditText>(R.id.editStart)
        val editEnd = view.findViewById<EditText>(R.id.editEnd)
        val editPause = view.findViewById<EditText>(R.id.editPause)

        // 1. "Normal"-Status → Eingabefelder anzeigen
        if (status == "Normal") {
            val sharedPrefs = view.context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            val isManualEnabled = sharedPrefs.getBoolean("ManualPauseEnabled", false)

            // With manual pauses, Normal hides the plain start, end and pause fields and shows the
            // block list instead; handleSave then takes start and end from the complete block
            // rows.
            if (isManualEnabled) {
                // Manuelle Pause aktiviert → Arbeitsblöcke anzeigen, reguläre Felder verstecken
                editStart.visibility = View.GONE
                editEnd.visibility = View.GONE
                editPause.visibility = View.GONE
                headerArbeitsBloecke.visibility = View.VISIBLE
                containerArbeitsBloeckeInner.visibility = View.VISIBLE
            } else {
                // Reguläre Eingabe anzeigen
                editStart.visibility = View.VISIBLE
                editEnd.visibility = View.VISIBLE
                editPause.visibility = View.VISIBLE
                headerArbeitsBloecke.visibility = View.GONE
                containerArbeitsBloeckeInner.visibility = View.GONE
            }

            // Hinweisfelder ausblenden
            cardUeberzeitHinweis.visibility = View.GONE
            cardFeiertagName.visibility = View.GONE
        } else {
            // Immer alles ausblenden, wenn Status nicht "Normal" ist
            listOf(editStart, editEnd, editPause, headerArbeitsBloecke, containerArbeitsBloeckeInner)
                .forEach { it.visibility = View.GONE }

            // 3. Hinweisfelder für spezielle Status anzeigen
            when (status) {
                "Urlaub" -> {
                    // String.format uses the default locale, so 8 hours appear as "8,00" on a
                    // German device.
                    textUeberzeitHinweis.text = "Für diesen Tag werden Ihnen ${String.format("%.2f", dailyHours)} Stunden bezahlt."
                    cardUeberzeitHinweis.visibility = View.VISIBLE
                    cardFeiertagName.visibility = View.GONE
                }
                "Feiertag" -> {
                    // Each time Feiertag is selected, the name field is overwritten with the
                    // suggestion; the generic "Feiertag" result switches the hint text to asking
                    // for a name.
                    val vorschlag = getFeiertagsvorschlag(datum)
                    editFeiertagName.setText(vorschlag)
                    cardFeiertagName.visibility = View.VISIBLE
                    cardUeberzeitHinweis.visibility = View.VISIBLE
                    textUeberzeitHinweis.text = if (vorschlag == "Feiertag") {
                        "Bitte geben Sie den Feiertagsnamen an. Sollstunden um ${String.format("%.2f", dailyHours)} reduziert."
                    } else {
                        "Sollstunden durch Feiertag „$vorschlag“ um ${String.format("%.2f", dailyHours)} reduziert."
                    }
                }
                "Überzeit" -> {
                    textUeberzeitHinweis.text = "Für diesen Tag wurden ${String.format("%.2f", dailyHours)} Überstunden genommen."
                    cardUeberzeitHinweis.visibility = View.VISIBLE
                    cardFeiertagName.visibility = View.GONE
                }
                "Krankheit" -> {
                    textUeberzeitHinweis.text = "Für diesen Tag werden Ihnen ${String.format("%.2f", dailyHours)} Stunden bezahlt."
                    cardUeberzeitHinweis.visibility = View.VISIBLE
                    cardFeiertagName.visibility = View.GONE
                }
                else -> {
                    cardUeberzeitHinweis.visibility = View.GONE
                    cardFeiertagName.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Replaces the day in azb_log.txt with one Normal Start line and one Normal Stop line, then
     * rewrites the date's Start and Stop lines in the location log with the place appended, e.g.
     * "Start; 18.03.2025; 08:00; Normal; Berlin". Lines of the date that begin differently stay in
     * the location log.
     */
    private fun saveNormalEntryToAzbLog(
        date: String,
        start: String,
        end: String,
        startOrt: String,
        zielOrt: String
    ) {
        val logFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "azb_log.txt"
        )

        val exactStart = start
        val exactEnd = end

        // Every line containing "; date;" is removed, which also drops a status line such as
        // Urlaub when the day becomes Normal.
        val updatedLines = if (logFile.exists()) {
            logFile.readLines()
                .filterNot { it.contains("; $date;") }
                .toMutableList()
        } else {
            mutableListOf()
        }

        updatedLines.add("Start; $date; $exactStart; Normal")
        updatedLines.add("Stop; $date; $exactEnd; Normal")

        try {
            // The work log is written first; if that write throws, the location log is left
            // unchanged and the error is reported by toast.
            logFile.writeText(updatedLines.joinToString("\n") + "\n")
            Log.i("EditAzbDialog", "✔️ azb_log.txt für $date aktualisiert: $exactStart - $exactEnd")
            Toast.makeText(context, "Einträge gespeichert", Toast.LENGTH_SHORT).show()

            // Liste aktualisieren
            (context as? Activity)?.runOnUiThread {
                (context as? FragmentActivity)?.supportFragmentManager?.setFragmentResult("azbDataUpdated", Bundle())
            }

            // arbeitszeit_location_log.txt aktualisieren
            val locationFile = File(context.filesDir, "arbeitszeit_location_log.txt")
            val updatedLines = if (locationFile.exists()) {
                locationFile.readLines()
                    .filterNot { it.startsWith("Start; $date;") || it.startsWith("Stop; $date;") }
                    .toMutableList()
            } else {
                mutableListOf()
            }

            updatedLines.add("Start; $date; $exactStart; Normal; $startOrt")
            updatedLines.add("Stop; $date; $exactEnd; Normal; $zielOrt")
            locationFile.writeText(updatedLines.joinToString("\n") + "\n")

            Log.i("EditAzbDialog", "📍 arbeitszeit_location_log.txt aktualisiert für $date")
        } catch (e: Exception) {
            Log.e("EditAzbDialog", "❌ Fehler beim Speichern", e)
            Toast.makeText(context, "Fehler beim Speichern", Toast.LENGTH_SHORT).show()
        }
    }

    // Gaußsche Osterformel
    private fun berechneOstersonntag(jahr: Int): LocalDate {
        // Computes Easter Sunday with Gauss's formula; tag counts days from 1 March. For 2024: k =
        // 20, m = 24, s = -13, a = 10, d = 4, r = 0, og = 25, sz = 3, oe = 6, so tag = 31 and the
        // result is 31 March 2024.
        val k = jahr / 100
        val m = (3 * k + 3) / 4 + 15 - (8 * k + 13) / 25
        val s = 2 - (3 * k + 3) / 4
        val a = jahr % 19
        val d = (19 * a + m) % 30
        val r = d / 29 + (d / 28 - d / 29) * (a / 11)
        val og = d + 21 - r
        val sz = 7 - (jahr / 4 + jahr + s) % 7
        val oe = 7 - (og - sz) % 7
        val tag = og + oe
        // Day numbers above 31 roll over into April, e.g. 35 becomes 4 April.
        return if (tag <= 31) {
            LocalDate.of(jahr, 3, tag)
        } else {
            LocalDate.of(jahr, 4, tag - 31)
        }
    }

    /**
     * The movable holidays are fixed offsets from Easter: Karfreitag two days before it, Christi
     * Himmelfahrt 39 days after and Fronleichnam 60 days after. With Easter on 31 March 2024,
     * Pfingstmontag falls on 20 May.
     */
    private fun getBeweglicheFeiertage(jahr: Int): Map<LocalDate, String> {
        val easter = berechneOstersonntag(jahr)
        return mapOf(
            easter.minusDays(2) to "Karfreitag",
            easter to "Ostersonntag",
            easter.plusDays(1) to "Ostermontag",
            easter.plusDays(39) to "Christi Himmelfahrt",
            easter.plusDays(49) to "Pfingstsonntag",
            easter.plusDays(50) to "Pfingstmontag",
            easter.plusDays(60) to "Fronleichnam"
        )
    }

    /**
     * Suggests a holiday name. The fixed dd.MM table is checked first, then the movable holidays
     * of the same year; otherwise, or when the date cannot be parsed, the generic "Feiertag" is
     * returned.
     */
    private fun getFeiertagsvorschlag(datum: String): String {
        val feiertageMap = mapOf(
            "01.01" to "Neujahr",
            "06.01" to "Heilige Drei Könige",
            "01.05" to "Tag der Arbeit",
            "15.08" to "Mariä Himmelfahrt",
            "01.11" to "Allerheiligen",
            "08.12" to "Mariä Empfängnis",
            "25.12" to "1. Weihnachtsfeiertag",
            "26.12" to "2. Weihnachtsfeiertag"
        )

        return try {
            val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
            val date = LocalDate.parse(datum, formatter)
            // take(5) relies on the dd.MM.yyyy form, e.g. "25.12.2025" → "25.12".
            val tagMonat = datum.take(5) // z. B. "03.10"

            // Wenn Datum in der festen Liste => liefere festen Namen
            feiertageMap[tagMonat]
                ?: getBeweglicheFeiertage(date.year)[date]
                ?: "Feiertag"
        } catch (e: Exception) {
            "Feiertag"
        }
    }

    /**
     * Cleans a typed place name in three regex steps. It drops leading characters that are not
     * letters (umlauts and ß count as letters), drops everything except letters, hyphens and
     * whitespace, and collapses whitespace runs to one space. Example: "12  bad!  tölz" → "bad!
     * tölz" → "bad  tölz" → "bad tölz".
     */
    private fun sanitizeOrtInput(input: String): String {
        // Entferne unerlaubte Startzeichen
        val cleaned = input.replace(Regex("^[^A-Za-zäöüÄÖÜß]+"), "")
            // Entferne unerlaubte Zeichen im Text
            .replace(Regex("[^A-Za-zäöüÄÖÜß\\-\\s]"), "")
            // Entferne mehrfache Leerzeichen
            .replace(Regex("\\s{2,}"), " ")

        // Words are split on single spaces and each hyphen-separated part is capitalised, so
        // "baden-baden" becomes "Baden-Baden". Lowercasing uses the default locale.
        val finalOrt = cleaned.lowercase(Locale.getDefault())
            .split(" ")
            .joinToString(" ") { part ->
                when {
                    // The listed short prepositions stay lowercase and one-letter words are
                    // uppercased, so in "frankfurt am main" the word "am" stays lowercase.
                    part == "am" || part == "an" || part == "auf" || part == "bei" || part == "im" ||
                            part == "ob" || part == "vor" || part == "zu" || part == "zum" || part == "zur" -> part.lowercase()
                    part.length == 1 -> part.uppercase()
                    else -> CapitalizeHyphenatedWord(part).toString()
                }
            }
            .trim()

        return finalOrt
    }

    /**
     * Shows a plain hint whose single OK button only closes it.
     */
    private fun showHinweisDialog(message: String) {
        AlertDialog.Builder(context)
            .setTitle("Hinweis zur Eingabe")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Looks the name up in the places table with a parameterised COUNT query. COLLATE NOCASE folds
     * only ASCII letters, so a difference in umlaut case still counts as a mismatch. A missing
     * database or any exception counts as not found, which handleSave reports as a hint. The
     * cursor and database are closed after a lookup that succeeds.
     */
    private fun checkOrtInDatabase(name: String): Boolean {
        return try {
            val db = DatabaseUtils.openDatabase(context) ?: return false
            val cursor = db.rawQuery(
                "SELECT COUNT(*) FROM places WHERE name = ? COLLATE NOCASE",
                arrayOf(name)
            )
            val found = cursor.moveToFirst() && cursor.getInt(0) > 0
            cursor.close()
            db.close()
            found
        } catch (e: Exception) {
            Log.e("EditAzbDialog", "❌ Fehler bei Ortsprüfung: $name", e)
            false
        }
    }

    private fun calculateDailyHours(): Double {
        val settingsLog = File(context.filesDir, "settings_log.txt")
        val properties = Properties()

        try {
            if (settingsLog.exists()) {
                FileInputStream(settingsLog).reader(Charsets.UTF_8).use { properties.load(it) }
                val wochensolltext = properties.getProperty("Wochenstunden laut Arbeitsvertrag")
                val wochentage = 5.0

                val wochenstunden = wochensolltext?.toDoubleOrNull() ?: 40.0
                return wochenstunden / wochentage
            }
        } catch (e: Exception) {
            // Falls Lesen fehlschlägt → Fallback = 8 Stunden
        }

        return 8.0
    }

    /**
     * Turns a stored place into display text. Text without a comma, or whose first two comma parts
     * are not numbers, is passed straight back. A pair such as "48.137,11.575" is reverse-geocoded
     * on a new thread, and the locality, or the coordinates when none is found, is delivered on
     * the UI thread. With a context that is not an Activity, the geocoding path never calls back.
     */
    private fun resolveOrtsname(context: Context, input: String, callback: (String) -> Unit) {
        if (!input.contains(",")) {
            callback(input) // Keine Koordinate → direkt zurückgeben
            return
        }

        val parts = input.split(",")
        val lat = parts.getOrNull(0)?.toDoubleOrNull()
        val lon = parts.getOrNull(1)?.toDoubleOrNull()

        if (lat == null || lon == null) {
            callback(input) // Ungültige Koordinate → Rückgabe der Originaleingabe
            return
        }

        // Names come back in the device's default locale; the blocking lookup runs on the separate
        // thread started below.
        val geocoder = Geocoder(context, Locale.getDefault())
        Thread {
            try {
                val addresses = geocoder.getFromLocation(lat, lon, 1)
                val ort = addresses?.firstOrNull()?.locality
                // A null result list or a missing locality falls back to the parsed numbers joined
                // by a comma.
                val sichererOrt = ort ?: "$lat,$lon" // falls Geocoder versagt

                // Rückgabe im Main-Thread
                (context as? Activity)?.runOnUiThread {
                    callback(sichererOrt)
                }
            } catch (e: Exception) {
                (context as? Activity)?.runOnUiThread {
                    callback(input)
                }
            }
        }.start()
    }


    /**
     * Opens a 24-hour picker preset to the current time and writes the choice as zero-padded
     * HH:mm, e.g. 7:05 → "07:05". The value is not rounded and not checked against other fields.
     */
    private fun showTimePicker(targetEditText: EditText) {
        // Standardmäßig auf die aktuelle Uhrzeit setzen
        val now = LocalTime.now()
        val picker = TimePickerDialog(context, {_, hourOfDay, minute ->
            val roundedTime = String.format("%02d:%02d", hourOfDay, minute)
            targetEditText.setText(roundedTime) },
            now.hour, now.minute, true)

        // Buttons nach dem Anzeigen einfärben
        picker.setOnShowListener {
            val okButton = picker.getButton(DialogInterface.BUTTON_POSITIVE)
            val cancelButton = picker.getButton(DialogInterface.BUTTON_NEGATIVE)

            val colorDirty = ContextCompat.getColor(context, R.color.button_text)
            okButton?.setTextColor(colorDirty)
            cancelButton?.setTextColor(colorDirty)
        }
        picker.show()
    }

    /**
     * Picker for a block row that validates before writing. A start must lie before the row's end
     * and not before the previous row's end; an end must lie after the row's start and not after
     * the next row's start. A rejected choice only shows a toast and leaves the field as it was.
     */
    fun showTimePicker(targetEditText: EditText, row: View, blockContainer: LinearLayout) {
        // Vorbelegung aus dem Feld, sonst aktuelle Uhrzeit
        val now = LocalTime.now()
        val currentText = targetEditText.text.toString()
        // The preset comes from the field's first two and last two characters, e.g. "08:30" → 8
        // and 30; an empty or non-numeric field uses the current hour or minute.
        val hourPreselect = currentText.take(2).toIntOrNull() ?: now.hour
        val minutePreselect = currentText.takeLast(2).toIntOrNull() ?: now.minute

        val picker = TimePickerDialog(context, { _, hourOfDay, minute ->
            val selectedTime = LocalTime.of(hourOfDay, minute)
            val roundedTime = selectedTime.format(DateTimeFormatter.ofPattern("HH:mm"))

            // The row's position is looked up when the time is picked, so rows added or removed
            // while the picker was open are taken into account.
            val index = blockContainer.indexOfChild(row)
            val editBlockStart = row.findViewById<EditText>(R.id.editBlockStart)
            val editBlockEnd = row.findViewById<EditText>(R.id.editBlockEnd)

            // Whether the start or the end was picked is decided by the target field's view id.
            val isStartField = targetEditText.id == R.id.editBlockStart
            val otherFieldText = if (isStartField) editBlockEnd.text.toString().trim() else editBlockStart.text.toString().trim()

            val prevEndStr = if (isStartField && index > 0) {
                blockContainer.getChildAt(index - 1).findViewById<EditText>(R.id.editBlockEnd).text.toString().trim()
            } else null

            val nextStartStr = if (!isStartField && index < blockContainer.childCount - 1) {
                blockContainer.getChildAt(index + 1).findViewById<EditText>(R.id.editBlockStart).text.toString().trim()
            } else null

            // Plausibilitätsprüfung
            var fehler: String? = null
            // A later check overwrites an earlier message, so only the last failing rule is
            // reported. Example: picking 11:45 as the start of row 2 while row 1 ends at 12:00
            // fails the previous-block check. Equal start and end in one row are rejected, but
            // touching blocks, where an end equals the next start, pass.
            try {
                // 1. Direkte Prüfung Start < Ende
                if (isStartField && otherFieldText.isNotBlank()) {
                    val endTime = LocalTime.parse(otherFieldText)
                    if (selectedTime >= endTime) {
                        fehler = "Startzeit muss vor Endzeit liegen"
                    }
                }
                if (!isStartField && otherFieldText.isNotBlank()) {
                    val startTime = LocalTime.parse(otherFieldText)
                    if (selectedTime <= startTime) {
                        fehler = "Endzeit muss nach Startzeit liegen"
                    }
                }

                // 2. Prüfung auf Überschneidung mit vorherigem/nächstem Block
                if (isStartField && prevEndStr != null && prevEndStr.isNotBlank()) {
                    val prevEnd = LocalTime.parse(prevEndStr)
                    if (selectedTime < prevEnd) {
                        fehler = "Startzeit darf nicht vor vorherigem Block-Ende liegen"
                    }
                }
                if (!isStartField && nextStartStr != null && nextStartStr.isNotBlank()) {
                    val nextStart = LocalTime.parse(nextStartStr)
                    if (selectedTime > nextStart) {
                        fehler = "Endzeit darf nicht nach nächstem Block-Start liegen"
                    }
                }
            } catch (e: Exception) {
                // LocalTime.parse expects ISO text like "08:30"; any neighbour value it cannot
                // parse leads here.
                fehler = "Ungültige Uhrzeit erkannt"
            }

            if (fehler != null) {
                Toast.makeText(context, "⛔ $fehler", Toast.LENGTH_LONG).show()
            } else {
                targetEditText.setText(roundedTime)
            }
        }, hourPreselect, minutePreselect, true)

        // Buttons nach dem Anzeigen einfärben
        picker.setOnShowListener {
            val okButton = picker.getButton(DialogInterface.BUTTON_POSITIVE)
            val cancelButton = picker.getButton(DialogInterface.BUTTON_NEGATIVE)

            val colorDirty = ContextCompat.getColor(context, R.color.button_text)
            okButton?.setTextColor(colorDirty)
            cancelButton?.setTextColor(colorDirty)
        }
        picker.show()
    }

    /**
     * Reuses the time picker as a duration input starting at 0:00: hours plus minutes as a
     * fraction, formatted to two decimals in the default locale with the unit appended. Example: 1
     * hour 30 → 1.5 → "1,50 Std" under a German locale; the largest value, 23:59, gives 23.98.
     */
    private fun showDurationPicker(targetView: TextView) {
        val picker = TimePickerDialog(context, { _, hour, minute ->
            val durationHours = hour + minute / 60.0
            val formatted = String.format("%.2f", durationHours)
            targetView.text = "$formatted Std"
        }, 0, 0, true)

        picker.setTitle("Dauer in Stunden und Minuten angeben:")
        picker.setOnShowListener {
            picker.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.setTextColor(ContextCompat.getColor(context, R.color.button_text))
            picker.getButton(DialogInterface.BUTTON_NEGATIVE)
                ?.setTextColor(ContextCompat.getColor(context, R.color.button_text))
        }
        picker.show()
    }

    /**
     * Fetches the activity list on a background thread. The server text must start with '[', is
     * stored in the cache when its SHA-256 differs from the cached text, and is then parsed into
     * strings. Any failure on the way, network or parsing, falls back to loadFromCache. Both
     * outcomes reach the callback only through runOnUiThread, so with a non-Activity context the
     * callback never runs.
     */
    private fun loadExtraJobsSmart(callback: (List<String>) -> Unit) {
        val cacheFile = File(context.filesDir, cacheFileName)

        Thread {
            try {
                // 1. Abruf der aktuellen JSON über HTTPS (bei Fehlern wird der Cache verwendet)
                val json = tryLoadFromUrl("https://jobs-server.example/extra_jobs.json")

                Log.d("ExtraJobs", "🌐 JSON vom Server geladen:\n$json")

                // 2. Schnelle Prüfung, ob es ein gültiges JSON-Array ist
                if (!isValidJsonArray(json)) {
                    throw JSONException("Serverantwort ist kein JSON-Array")
                }

                // The digests of the new text and the cached text decide whether the cache file is
                // rewritten; equal content leaves the file untouched.
                val hashNew = hash(json)
                val hashOld = if (cacheFile.exists()) hash(cacheFile.readText()) else ""

                if (hashNew != hashOld) {
                    // 3. Nur wenn es sich geändert hat → neue Daten speichern
                    Log.d("ExtraJobs", "🔄 JSON geändert – aktualisiere Cache")
                    cacheFile.writeText(json)
                } else {
                    Log.d("ExtraJobs", "✅ JSON unverändert – verwende Cache")
                }

                // 4. Inhalt verarbeiten
                val result = JSONArray(json).let {
                    // JSONArray throws for text that starts with '[' but is not a well-formed
                    // array, and that also leads to the cache fallback.
                    List(it.length()) { i -> it.getString(i) }
                }

                // 5. Ergebnis zurückgeben
                (context as? Activity)?.runOnUiThread {
                    callback(result)
                }

            } catch (e: Exception) {
                // 6. Fehlerfall → versuche Cache
                Log.w("ExtraJobs", "⚠️ Keine Verbindung oder ungültige Daten – lade aus Cache", e)
                val fallback = loadFromCache(cacheFile)
                (context as? Activity)?.runOnUiThread {
                    callback(fallback)
                }
            }
        }.start()
    }

    /**
     * Only a quick pre-check: it looks at the first non-blank character, and the real parse
     * happens in JSONArray.
     */
    private fun isValidJsonArray(text: String): Boolean {
        val trimmed = text.trim()
        return trimmed.startsWith("[")
    }

    /**
     * Reads the cached list. A missing, non-array or unparsable cache is deleted, and a built-in
     * two-item list of Fahrtzeit and Besprechung is returned instead.
     */
    private fun loadFromCache(cacheFile: File): List<String> {
        return try {
            if (!cacheFile.exists()) throw FileNotFoundException("Cache existiert nicht")
            val cached = cacheFile.readText()

            if (!isValidJsonArray(cached)) {
                throw JSONException("Cache ist kein gültiges JSON-Array")
            }

            Log.d("ExtraJobs", "📄 Lade JSON aus Cache:\n$cached")

            JSONArray(cached).let { array ->
                List(array.length()) { index -> array.getString(index) }
            }

        } catch (e: Exception) {
            Log.e("ExtraJobs", "❌ Fehler beim Lesen aus Cache", e)
            cacheFile.delete()
            listOf("Fahrtzeit", "Besprechung") // finaler Fallback
        }
    }

    private fun tryLoadFromUrl(urlString: String): String {
        // Connecting and reading are each limited to 3000 ms. For a response status of 400 or
        // above, inputStream throws, which also sends the caller to the cache.
        val connection = URL(urlString).openConnection() as HttpURLConnection
        connection.connectTimeout = 3000
        connection.readTimeout = 3000
        return connection.inputStream.bufferedReader().readText()
    }



    /**
     * SHA-256 over the string's UTF-8 bytes, Kotlin's default for toByteArray; each digest byte is
     * turned into text by HexByteFormatter, and the results are joined without separators.
     */
    private fun hash(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        return bytes.joinToString("", transform = HexByteFormatter)
    }
}
