/*
 * Lets the user define service positions (a name and a fee), log a timestamped entry each time a
 * position's button is pressed, list the entries of the last three months, show the current
 * month's total and export one month to a PDF. All data lives in three app-private files:
 * positions as "id;Bezeichnung;Vergütung", entries as "Bezeichnung;Betrag;ISO-Datum" and settings
 * as Java properties. File work runs in lifecycleScope coroutines off the main thread, and view
 * updates switch back to Dispatchers.Main. Reads and rewrites of the entry file share one
 * single-thread dispatcher. The binding exists only between onCreateView and onDestroyView, so
 * several late callbacks check _binding before drawing.
 */
package com.example.trackitall.ui.gallery

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.trackitall.databinding.FragmentGalleryBinding
import com.example.trackitall.ui.home.MonthYearPickerDialog
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Div
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.property.TextAlignment
import com.itextpdf.layout.property.UnitValue
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryFragment : Fragment(), GalleryFragmentInterface {

    /**
     * Non-null only while the fragment has a view.
     */
    private var _binding: FragmentGalleryBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so code that may finish after
     * the view is gone reads _binding instead.
     */
    internal val binding get() = _binding!!

    /**
     * Assigned in onCreateView; any use before the first onCreateView throws.
     */
    internal lateinit var adapter: LeistungseintragAdapter
    /**
     * Kept so that hideProgressDialog can dismiss the dialog opened by showProgressDialog; it is
     * replaced on each export.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Exposed read-only through positions. The add and delete paths change it on the main thread.
     */
    internal val leistungspositionen = mutableListOf<Leistungsposition>()
    /**
     * Next id for a new position. It is post-incremented on each add and raised by
     * loadLeistungspositionen to one past the highest id in the file; for example, ids 1, 4 and 2
     * give 5.
     */
    private var positionsIdCounter = 1

    /**
     * Entry lines in file order, oldest append first, as left by the last loadLeistungseintraege.
     * deleteEintrag edits this list and writes it back, so its indices must match the file.
     */
    private var rawEntriesList: MutableList<String> = mutableListOf()

    /**
     * Lines are appended by addLeistungseintrag and pruned or rewritten by loadLeistungseintraege
     * and deleteEintrag.
     */
    private val fileNameEintraege = "leistungen_log.txt"
    /**
     * Fees are written with two decimals and "." as the separator, for example 12.5 becomes
     * "12.50".
     */
    private val fileNamePositionen = "leistungs_positions.txt"
    /**
     * Keys read here are Vorname, Name and Waehrung.
     */
    private val fileNameSettings = "settings_log.txt"
    // One job at a time appends to or rewrites leistungen_log.txt, so an entry appended while a
    // reload rewrites the file is not overwritten.
    private val eintraegeDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Modal and not cancelable. Failures in the export click handler dismiss it through
     * hideProgressDialog.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage("PDF wird erstellt...")
            setCancelable(false) // Nutzer kann nicht abbrechen
            show()
        }
    }

    /**
     * Does nothing when no dialog was shown or it is already dismissed, so repeated calls are
     * harmless.
     */
    internal fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Returns the live mutable list, so callers see later adds and removals.
     */
    override val positions: List<Leistungsposition>
        get() = leistungspositionen

    /**
     * Adds to memory first, then appends the line to the positions file on IO.
     */
    override fun addNewPosition(bezeichnung: String, verguetung: Double) {
        // The id is taken, and the counter advanced, on the main thread before the coroutine
        // starts, so two quick adds get distinct ids.
        val neuePosition = Leistungsposition(positionsIdCounter++, bezeichnung, verguetung)
        leistungspositionen.add(neuePosition)
        Log.d("GalleryFragment", "addNewPosition: Neue Position hinzugefügt: $neuePosition")
        // Speichere die Position in der Datei
        lifecycleScope.launch(Dispatchers.IO) {
            // MODE_APPEND creates the file if it is missing and writes after the existing lines.
            requireContext().openFileOutput(fileNamePositionen, Context.MODE_APPEND).use { fos ->
                val entry = "${neuePosition.id};${neuePosition.bezeichnung};${String.format(Locale.US, "%.2f", neuePosition.verguetung)}\n"
                fos.write(entry.toByteArray())
            }
            withContext(Dispatchers.Main) {
                // The button is added only after the line is appended, on the main thread, because
                // views may not be touched from Dispatchers.IO. Once the view is destroyed, the next
                // onCreateView draws the position from the file.
                if (_binding != null) addNewPositionAndLog(neuePosition)
            }
        }
    }

    /**
     * Memory and buttons change at once. The file is rewritten without the position, and then
     * reloadPositionsAfterDelete runs on the main thread.
     */
    override fun deletePosition(position: Leistungsposition) {
        // Entferne die Position aus der Liste
        leistungspositionen.removeAll(DeletePositionMatcher(position))
        // Entferne ggf. den entsprechenden Button im Container
        binding.buttonContainer.removeAllViews() // Setze zunächst alle Buttons zurück
        // Lösche die Position auch aus der Datei
        lifecycleScope.launch(Dispatchers.IO) {
            val file = File(requireContext().filesDir, fileNamePositionen)
            if (file.exists()) {
                // A line is kept when it has fewer than three fields or a different id. Malformed
                // lines survive, and every line with the matching id is dropped.
                val newLines = file.readLines()
                    .filter { line ->
                        val parts = line.split(";").map { it.trim() }
                        parts.size < 3 || parts[0].toIntOrNull() != position.id
                    }
                // The trailing newline lets later MODE_APPEND writes start on a fresh line. With
                // no lines left, the file holds a single newline, which the loaders skip as blank.
                file.writeText(newLines.joinToString("\n") + "\n")
            }
            withContext(Dispatchers.Main) {
                reloadPositionsAfterDelete()
            }
        }
    }

    // Binde den Menü-Button an die Dialog-Logik, wenn das Fragment erstellt wird
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each view creation gets a fresh binding, which onDestroyView releases.
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)

        binding.btnEditPositions.setOnClickListener {
            val dialog = EditLeistungspositionenDialogFragment()
            dialog.onDismissListener = ReloadPositionsAction(this)
            dialog.show(childFragmentManager, "EditPositionsDialog")
        }

        // Setup des RecyclerView; der Callback löscht einen Eintrag
        adapter = LeistungseintragAdapter(mutableListOf()) { position ->
            deleteEintrag(position)
        }
        binding.recyclerLeistungen.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerLeistungen.adapter = adapter

        // Initialisiere den SwitchLV: Standard aus, Berechnungsanzeige unsichtbar
        binding.switchLV.isChecked = false
        // The switch starts off for every new view, so the monthly amount stays hidden until it is
        // switched on.
        binding.tvLVBetrag.visibility = View.GONE

        // Setze einen Listener, der die Berechnung und Anzeige des Richtsatzes steuert:
        binding.switchLV.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The amount is recomputed on every switch-on rather than cached, so entries added
                // since the last time are counted.
                updateMonatsVerguetung()
                binding.tvLVBetrag.visibility = View.VISIBLE
            } else {
                binding.tvLVBetrag.visibility = View.GONE
            }
        }

        // Both loads run asynchronously on different dispatchers, so the order in which they are
        // started does not fix the order in which they finish.
        loadLeistungspositionen()
        loadLeistungseintraege()

        binding.btnAddLeistungsposition.setOnClickListener {
            // For example, "Arzt; Termin" is stored as "Arzt, Termin".
            val bezeichnung = binding.etLeistungsBezeichnung.text.toString().trim().replace(";", ",") // ";" separates the fields in the files
            val verguetungText = binding.etLeistungsVerguetung.text.toString().trim()
            // If either field is blank, nothing happens and both fields keep their text.
            if (bezeichnung.isNotEmpty() && verguetungText.isNotEmpty()) {
                // A comma is accepted as the decimal separator, so "12,5" becomes 12.5. Text that
                // still fails to parse is rejected and stays in the field.
                val verguetung = verguetungText.replace(",", ".").toDoubleOrNull() ?: return@setOnClickListener
                // The id is consumed only after the fee parses, so rejected input does not skip an
                // id.
                val neuePosition = Leistungsposition(positionsIdCounter++, bezeichnung, verguetung)
                leistungspositionen.add(neuePosition)
                // Appends in the background, while the button is added at once below.
                // addNewPosition, by contrast, adds its button only after the write.
                saveLeistungsposition(neuePosition)
                // The tag check inside prevents a second button for the same id.
                addLeistungspositionsItem(neuePosition)
                binding.etLeistungsBezeichnung.text.clear()
                binding.etLeistungsVerguetung.text.clear()
            }
        }

        // Rufe öffne die Export Funktion
        binding.btnExportPDF.setOnClickListener {
            // Aktuelles Datum ermitteln
            val currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
            // Calendar.MONTH is zero-based (January is 0). It is passed as the picker's initial
            // month.
            val currentMonth = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH)

            // The day argument is ignored. Year and month are passed to exportPdfAndOpen
            // unchanged.
            MonthYearPickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, _ ->
                // Fortschrittsdialog anzeigen
                showProgressDialog()
                // lifecycleScope cancels this coroutine when the fragment is destroyed.
                lifecycleScope.launch {
                    try {
                        // PDF Erstellung im Hintergrund, dann Fortschrittsdialog ausblenden und PDF öffnen
                        exportPdfAndOpen(selectedYear, selectedMonth)
                    } catch (e: Exception) {
                        // Any exception thrown out of exportPdfAndOpen ends here. On success, this
                        // block does not dismiss the dialog.
                        hideProgressDialog()
                        // Fehlerbehandlung (z.B. Toast anzeigen)
                        Toast.makeText(requireContext(), "Fehler bei der PDF-Erstellung", Toast.LENGTH_SHORT).show()
                    }
                }
            }, currentYear, currentMonth).show()
        }

        // Added once per view creation, because each onCreateView inflates a new RecyclerView.
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        binding.recyclerLeistungen.addItemDecoration(dividerItemDecoration)

        return binding.root
    }

    // Funktion zum Öffnen der PDF
    internal fun openPDF(pdfPath: String) {
        // The path must lie in a directory configured for the FileProvider with the authority
        // packageName + ".provider". Otherwise getUriForFile throws IllegalArgumentException.
        val file = File(pdfPath)
        val uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            file
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            // Gives the receiving viewer temporary read access to the content URI. startActivity
            // throws ActivityNotFoundException if no app handles PDFs.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(intent)
    }

    /**
     * The tag "pos_<id>" identifies a position's row. If a row with that tag exists, the method
     * returns, so repeated loads or adds do not duplicate buttons.
     */
    internal fun addLeistungspositionsItem(position: Leistungsposition) {
        // Verhindere, dass derselbe Button erneut hinzugefügt wird
        if (binding.buttonContainer.findViewWithTag<View>("pos_${position.id}") != null) {
            return
        }
        // Inflater holen und das Layout für eine einzelne Position inflaten
        val inflater = LayoutInflater.from(requireContext())
        val itemView = inflater.inflate(com.example.trackitall.R.layout.item_leistungsposition, binding.buttonContainer, false)
        itemView.tag = "pos_${position.id}"

        val btnPosition = itemView.findViewById<Button>(com.example.trackitall.R.id.btnPosition)
        // For example, "Arzt hinzufügen". Pressing it logs one entry for this position.
        btnPosition.text = "${position.bezeichnung} hinzufügen"
        btnPosition.setOnClickListener {
            addLeistungseintrag(position)
        }

        // Hier blenden wir den Delete-Button immer aus
        val deleteButton = itemView.findViewById<ImageButton>(com.example.trackitall.R.id.btnDeletePosition)
        // Rows built here offer no delete action.
        deleteButton.visibility = View.GONE

        binding.buttonContainer.addView(itemView)
        Log.d("GalleryFragment", "addLeistungspositionsItem: Button hinzugefügt. Aktuelle Button-Anzahl: ${binding.buttonContainer.childCount}")
    }

    /**
     * The append runs in the background with no main-thread follow-up. The line format matches
     * addNewPosition.
     */
    private fun saveLeistungsposition(position: Leistungsposition) {
        val entry = "${position.id};${position.bezeichnung};${String.format(Locale.US, "%.2f", position.verguetung)}\n"
        lifecycleScope.launch(Dispatchers.IO) {
            requireContext().openFileOutput(fileNamePositionen, Context.MODE_APPEND).use { fos ->
                fos.write(entry.toByteArray())
            }
        }
    }

    /**
     * Reads the whole positions file on IO, builds a fresh list and hands it to redrawPositions on
     * the main thread.
     */
    internal fun loadLeistungspositionen() {
        lifecycleScope.launch(Dispatchers.IO) {
            val file = File(requireContext().filesDir, fileNamePositionen)
            val loadedPositions = mutableListOf<Leistungsposition>()
            if (file.exists()) {
                // Blank lines, such as the lone newline left by an empty rewrite, are skipped.
                file.readLines().filter { it.isNotBlank() }.forEach { line ->
                    val parts = line.split(";").map { it.trim() }
                    if (parts.size >= 3) {
                        // Lines with a non-numeric id are skipped. An unreadable fee becomes 0.0
                        // and the line is kept.
                        val id = parts[0].toIntOrNull() ?: return@forEach
                        val bezeichnung = parts[1]
                        val verguetung = parts[2].toDoubleOrNull() ?: 0.0
                        // The counter is only ever raised here, so ids already given out this
                        // session are not reused.
                        if (id >= positionsIdCounter) positionsIdCounter = id + 1
                        loadedPositions.add(Leistungsposition(id, bezeichnung, verguetung))
                    }
                }
            }
            withContext(Dispatchers.Main) {
                // The in-memory list and buttons are replaced from the file rather than merged, so
                // the file is the single source for positions. Once the view is destroyed (the user
                // left the screen), nothing is drawn; the next onCreateView loads again.
                if (_binding != null) redrawPositions(loadedPositions)
            }
        }
    }

    /**
     * Logs one use of a position by appending a line to the entry file on the shared entry
     * dispatcher, then calls reloadAfterAddLeistungseintrag on the main thread.
     */
    private fun addLeistungseintrag(position: Leistungsposition) {
        // LocalDateTime has no zone, so stored times are device wall-clock times. Readers convert
        // them back with the system default zone.
        val now = LocalDateTime.now()
        // Speichere das Datum als ISO-String
        val isoDate = now.toString()
        // Beispiel: "Arzt;125.00;2023-08-12T16:45:00"
        val entry = "${position.bezeichnung};${String.format(Locale.US, "%.2f", position.verguetung)};$isoDate\n"
        lifecycleScope.launch(eintraegeDispatcher) {
            requireContext().openFileOutput(fileNameEintraege, Context.MODE_APPEND).use { fos ->
                fos.write(entry.toByteArray())
            }
            withContext(Dispatchers.Main) {
                reloadAfterAddLeistungseintrag()
            }
        }
    }

    /**
     * Loads, prunes and rewrites the entry file, then formats the lines for display. Running on
     * eintraegeDispatcher keeps any append from landing between the read and the rewrite.
     */
    internal fun loadLeistungseintraege() = run {
        lifecycleScope.launch(eintraegeDispatcher) {
            val file = File(requireContext().filesDir, fileNameEintraege)
            val allLines = if (file.exists()) {
                file.readLines().filter { it.isNotBlank() }
            } else {
                emptyList()
            }
            // Filterkriterium: Datum muss innerhalb der letzten 3 Monate liegen
            val threeMonthsAgo = LocalDateTime.now().minusMonths(3)
            val validLines = allLines.filter { line ->
                val parts = line.split(";").map { it.trim() }
                if (parts.size < 3) return@filter false  // Ungültige Zeile wird ausgefiltert

                // Parsen des Datums im ISO-Format
                val entryDate = try { LocalDateTime.parse(parts[2]) } catch (e: Exception) { null }
                // Nur Einträge behalten, deren Datum nach dem Stichtag vor 3 Monaten liegt
                entryDate?.isAfter(threeMonthsAgo) == true
            }
            // Schreibe die bereinigten Einträge wieder in die Datei
            file.writeText(validLines.joinToString("\n") + "\n")

            // Speichere die roh bereinigten Einträge in einer veränderlichen Variable
            rawEntriesList = validLines.toMutableList()

            // Erzeuge formatiere Einträge zur Anzeige im RecyclerView
            val simpleDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // Every line in validLines already has three fields and a parseable date, so
            // mapNotNull drops nothing and formattedEntries[i] matches rawEntriesList[i].
            val formattedEntries = rawEntriesList.mapNotNull { line ->
                val parts = line.split(";").map { it.trim() }
                if (parts.size < 3) return@mapNotNull null
                val bezeichnung = parts[0]
                val datum = try { LocalDateTime.parse(parts[2]) } catch (e: Exception) { null }
                datum?.let {
                    // Converting through the default zone gives back the stored wall-clock time. A
                    // line reads, for example, "<dd.MM.yyyy> <HH:mm> – Arzt (durchgeführt)".
                    val datumStr = simpleDateFormat.format(Date.from(it.atZone(ZoneId.systemDefault()).toInstant()))
                    val zeitStr = simpleTimeFormat.format(Date.from(it.atZone(ZoneId.systemDefault()).toInstant()))
                    "$datumStr $zeitStr – $bezeichnung (durchgeführt)"
                }
            }
            withContext(Dispatchers.Main) {
                updateAdapterWithEntries(formattedEntries)
            }
        }
    }

    /**
     * Sums the fees of the entries whose date falls in the current year and month, reads the
     * currency, and sets the label on the main thread.
     */
    internal fun updateMonatsVerguetung() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Lade aus der Log-Datei die Einträge
            val file = File(requireContext().filesDir, fileNameEintraege)
            var summe = 0.0
            if (file.exists()) {
                val now = LocalDateTime.now()
                file.readLines().filter { it.isNotBlank() }.forEach { line ->
                    val parts = line.split(";").map { it.trim() }
                    if (parts.size < 3) return@forEach
                    // An unreadable amount counts as 0.0, while the line is still checked by date.
                    val betrag = parts[1].toDoubleOrNull() ?: 0.0
                    // Parsen des Datums im ISO-Format
                    val datum = try { LocalDateTime.parse(parts[2]) } catch (e: Exception) { null }
                    // Both year and month must match, so the same month of another year is
                    // excluded.
                    if (datum != null && datum.year == now.year && datum.month == now.month) {
                        summe += betrag
                    }
                }
            }
            // loadSettings does blocking file I/O, which here runs on the IO thread.
            val einstellungen = loadSettings()
            // A missing or blank Waehrung falls back to "€".
            val waehrung = einstellungen["Waehrung"]?.takeIf { it.isNotBlank() } ?: "€"
            withContext(Dispatchers.Main) {
                // Once the view is destroyed, the next onCreateView shows the amount again.
                _binding?.tvLVBetrag?.text = "Aktueller Monatsrichtsatz: %.2f %s".format(summe, waehrung)
            }
        }
    }

    /**
     * Maps a display position to an index in file order, removes that line and rewrites the file.
     * An out-of-range position changes nothing and triggers no reload.
     */
    private fun deleteEintrag(position: Int) {
        lifecycleScope.launch(eintraegeDispatcher) {
            // Das RecyclerView zeigt die Einträge in umgekehrter Reihenfolge an (neueste oben)
            val indexToRemove = (rawEntriesList.size - 1) - position
            if (indexToRemove in rawEntriesList.indices) {
                rawEntriesList.removeAt(indexToRemove)
                // Speichere die bereinigte Liste zurück in die Datei
                val file = File(requireContext().filesDir, fileNameEintraege)
                // The file is rewritten from the in-memory list, not re-read, so the list must
                // reflect the file.
                file.writeText(rawEntriesList.joinToString("\n") + "\n")
                withContext(Dispatchers.Main) {
                    reloadAfterDeleteEintrag()
                }
            }
        }
    }

    /**
     * Removes one row's view and rewrites the file without the position. Unlike deletePosition, it
     * triggers no reload afterwards.
     */
    private fun deleteLeistungsposition(position: Leistungsposition, itemView: View) {
        leistungspositionen.removeAll(DeleteLeistungspositionMatcher(position))
        binding.buttonContainer.removeView(itemView)
        lifecycleScope.launch(Dispatchers.IO) {
            val file = File(requireContext().filesDir, fileNamePositionen)
            if (file.exists()) {
                val newLines = file.readLines().filter { line ->
                    val parts = line.split(";").map { it.trim() }
                    parts.size < 3 || parts[0].toIntOrNull() != position.id
                }
                file.writeText(newLines.joinToString("\n") + "\n")
            }
        }
    }

    /**
     * Blocking read on the calling thread. Returns an empty map when the file does not exist.
     */
    private fun loadSettings(): Map<String, String> {
        val file = File(requireContext().filesDir, fileNameSettings)
        val properties = Properties()
        val settingsMap = mutableMapOf<String, String>()
        if (file.exists()) {
            try {
                FileInputStream(file).use { fis ->
                    InputStreamReader(fis, Charsets.UTF_8).use { isr ->
                        properties.load(isr)
                    }
                }
                // The file is read as Java properties in UTF-8, which keeps keys such as "Standard-Empfänger-Email"
                // intact. If reading fails, the error is logged and an empty map is returned.
                for (key in properties.stringPropertyNames()) {
                    // getProperty cannot return null here, because each name comes from
                    // stringPropertyNames.
                    settingsMap[key] = properties.getProperty(key)
                }
            } catch (e: Exception) {
                Log.e("loadSettings", "Fehler beim Laden der Einstellungen", e)
            }
        }
        return settingsMap
    }

    /**
     * Builds a PDF of the entries for the given year and one-based month, writes it into the app's
     * external documents directory and returns its path. The work is blocking, and a PDF failure
     * is rethrown.
     */
    internal fun exportLeistungenToPDF(year: Int, month: Int): String {
        val einstellungen = loadSettings()
        // Defaults apply only when a key is missing. Unlike Waehrung, a blank value is kept as it
        // is.
        val vorname = einstellungen["Vorname"] ?: "Vorname"
        val nachname = einstellungen["Name"] ?: "Nachname"
        val waehrung = einstellungen["Waehrung"]?.takeIf { it.isNotBlank() } ?: "€"

        val currentDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())
        // Setting the day to 1 before the month keeps a lenient Calendar from rolling over, as
        // would happen when today is the 31st and the target month has 30 days. The year is left
        // as the current one because only the month name is needed.
        val monthName = SimpleDateFormat("MMMM", Locale.getDefault()).format(Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.MONTH, month - 1)
        }.time)
        // Appending the current millis means repeated exports of the same month produce new files,
        // for example "Leistungen_<Monat><Jahr><millis>.pdf".
        val fileName = "Leistungen_${monthName}${year}${System.currentTimeMillis()}.pdf"
        // getExternalFilesDir is app-specific storage, so writing there needs no storage
        // permission.
        val pdfPath = "${requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath}/$fileName"

        // Lade die gespeicherten Einträge aus der Log-Datei
        val file = File(requireContext().filesDir, fileNameEintraege)
        val selectedEntries = if (file.exists()) {
            file.readLines().filter { it.isNotBlank() }.mapNotNull { line ->
                val parts = line.split(";").map { it.trim() }
                if (parts.size < 3) return@mapNotNull null
                // Parsen des Datums im ISO-Format
                val datum = runCatching { LocalDateTime.parse(parts[2]) }.getOrNull() ?: return@mapNotNull null
                // month is compared with monthValue, which runs from 1 to 12, so callers must pass
                // a one-based month.
                if (datum.year == year && datum.monthValue == month) {
                    val betrag = parts[1].toDoubleOrNull() ?: 0.0
                    Triple(parts[0], datum, betrag)
                } else {
                    null
                }
            }.sortedWith(ExportLeistungenDateComparator())
        } else {
            emptyList()
        }
        // Gesamtsumme
        val gesamtsumme = selectedEntries.sumOf { it.third }

        // Berechnung der Zusammenfassung: Gruppiere Einträge nach Leistungsname
        val summary = selectedEntries.groupBy {
            it.first
        }.mapValues { entry ->
            val anzahl = entry.value.size
            val summe = entry.value.sumOf { it.third }
            anzahl to summe
        }

        try {
            // Creates the file at pdfPath, or overwrites it if it exists.
            val writer = PdfWriter(pdfPath)
            val pdf = PdfDocument(writer)
            val document = Document(pdf)

            // ----- Header: Vorname/Name und Erstellungsdatum untereinander -----
            val headerTable = Table(UnitValue.createPercentArray(floatArrayOf(1f))).useAllAvailableWidth()
            headerTable.addCell(Cell().add(Paragraph("$vorname $nachname")).setBorder(Border.NO_BORDER))
            headerTable.addCell(
                Cell().add(Paragraph("Erstellt am: $currentDate"))
                    .setBorder(Border.NO_BORDER)
            )
            document.add(headerTable)
            // An empty line used as vertical spacing.
            document.add(Paragraph("\n"))

            // ----- Titel zentriert -----
            document.add(
                Paragraph("Leistungen $monthName $year")
                    .setFontSize(18f)
                    .setBold()
                    .setTextAlignment(TextAlignment.CENTER)
            )
            document.add(Paragraph("\n"))

            // ----- Hauptdatentabelle -----
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

            // Tabelle mit 4 Spalten: Datum, Uhrzeit, Leistung, Betrag
            val table = Table(floatArrayOf(2f, 1.5f, 2f, 1.5f)).useAllAvailableWidth()
            table.addHeaderCell("Datum")
            table.addHeaderCell("Uhrzeit")
            table.addHeaderCell("Leistung")
            table.addHeaderCell("Betrag ($waehrung)")

            // Tabellen-Body
            selectedEntries.forEach { (bezeichnung, datum, verguetung) ->
                table.addCell(dateFormat.format(Date.from(datum.atZone(ZoneId.systemDefault()).toInstant())))
                table.addCell(timeFormat.format(Date.from(datum.atZone(ZoneId.systemDefault()).toInstant())))
                table.addCell(bezeichnung)
                // For example, 125.0 with "€" gives "125.00 €". Locale.US keeps "." as the decimal
                // separator.
                table.addCell(String.format(Locale.US, "%.2f $waehrung", verguetung))
            }
            document.add(table)
            document.add(Paragraph("\n"))

            // Keep-together moves the whole summary block to the next page if it does not fit on
            // the current one.
            val cardDiv = Div()
                .setKeepTogether(true)

            // ----- Zusammenfassung -----
            cardDiv.add(Paragraph("Zusammenfassung:")
                .setBold()
                .setTextAlignment(TextAlignment.LEFT)
                .setMarginBottom(8f))

            val summaryTable = Table(floatArrayOf(2f, 2f)).useAllAvailableWidth()
            summaryTable.addHeaderCell(Cell().add(Paragraph("Leistungsposition").setBold()))
            summaryTable.addHeaderCell(Cell().add(Paragraph("Anzahl & Gesamt ($waehrung)").setBold()))

            // Zusammenfassung der Leistungen (Anzahl und Gesamt)
            summary.forEach { (bezeichnung, paar) ->
                summaryTable.addCell(bezeichnung)
                // The single price is the average, sum divided by count. For example, 3 entries
                // totalling 75.0 show "3 x 25.00 € = 75.00 €", even when the logged fees differed.
                val einzelBetrag = if (paar.first > 0) paar.second / paar.first else 0.0
                summaryTable.addCell("${paar.first} x ${String.format(Locale.US, "%.2f $waehrung", einzelBetrag)} = ${String.format(Locale.US, "%.2f $waehrung", paar.second)}")
            }
            // The closing row. Its top border is removed on both cells.
            summaryTable.addCell(Cell().add(Paragraph("Gesamtsumme")).setBorderTop(Border.NO_BORDER))
            summaryTable.addCell(Cell().add(Paragraph(String.format(Locale.US, "%.2f $waehrung", gesamtsumme))
                .setUnderline(.5f, -2f)
                .setUnderline(.5f, -4f)).setBorderTop(Border.NO_BORDER))



            // Tabelle wird dem „Card“-container hinzugefügt
            cardDiv.add(summaryTable)

            // cardDiv ins Hauptdokument hängen
            document.add(cardDiv)


            // Closing writes the remaining content and finishes the file. Without it the PDF is
            // incomplete.
            document.close()
        } catch (e: Exception) {
            // The exception is logged and then rethrown, so the caller learns of the failure and
            // no path is returned.
            e.printStackTrace()
            throw e
        }

        return pdfPath
    }

    /**
     * Releasing the binding keeps the fragment from holding the destroyed view. Coroutines that
     * finish later see null in _binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
