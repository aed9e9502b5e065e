/*
 * Keeps the current month's list of meter numbers. The list is loaded from a CSV in the app's
 * external files directory when the view is created, and the file is named after the fitter and
 * the month. The user adds or removes numbers by barcode scan or by typing them into a dialog.
 * Every number goes through processScannedZaehler, which toggles it in the in-memory list,
 * rewrites the whole CSV, refreshes the RecyclerView and updates the count label. A separate
 * export writes a day-named copy and tries to open it through a FileProvider URI.
 */
package com.example.trackitall.ui.material

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.google.android.material.snackbar.Snackbar
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties

class ZaehlerErfassungFragment : Fragment() {
    private lateinit var scanButton: Button
    private lateinit var exportButton: Button
    private lateinit var manuellButton: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ZaehlerAdapter
    /**
     * Gate checked by startBarcodeScanner. Once stopScanner sets it to false, neither the button
     * nor the automatic restart after a scan opens the scanner again for this fragment instance.
     */
    private var scanAktiv = true
    private lateinit var countView: TextView
    /**
     * Shared by the adapter, the CSV writer and the counter. Entries are the first CSV column of
     * each row.
     */
    private val eingeladeneZaehler = mutableListOf<String>()
    /**
     * Only changes the dialog title and the scan button text. processScannedZaehler decides
     * between adding and removing by whether the number is already in the list, not by this flag.
     */
    private var modusEinladen = true
    /**
     * Reads the "SCANNED_CODE" extra from an activity started for result and passes it on only
     * when the result is RESULT_OK.
     */
    private val customScannerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val scannedCode = result.data?.getStringExtra("SCANNED_CODE")
                scannedCode?.let { processScannedZaehler(it) }
            }
        }
    private val SCAN_REQUEST_CODE = 1234
    /**
     * On a result with contents, the number is processed and the scanner is launched again after
     * 300 ms, so scanning repeats until the user backs out (null contents) or scanAktiv is false.
     * The restart is skipped if the view is already gone.
     */
    private val barcodeLauncher =
        registerForActivityResult(ScanContract()) { result ->
            if (result.contents != null) {
                val zaehlerNummer = result.contents
                processScannedZaehler(zaehlerNummer)

                // Direkt neuen Scan starten!
                view?.postDelayed({
                    startBarcodeScanner()
                }, 300) // kleiner Delay
            } else {
                Toast.makeText(requireContext(), "Scan abgebrochen", Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_zaehler_erfassung, container, false)
        scanButton = view.findViewById(R.id.btnScan)
        exportButton = view.findViewById(R.id.btnExport)
        // Clearing first keeps the list from doubling when the view is recreated while this
        // fragment object and its list survive.
        eingeladeneZaehler.clear()
        eingeladeneZaehler.addAll(ladeZaehlerAusCsv())
        countView = view.findViewById(R.id.textZaehlerCount)

        scanButton.setOnClickListener {
            startBarcodeScanner()
        }

        exportButton.setOnClickListener {
            exportiereAlsCsv()
        }
        manuellButton = view.findViewById(R.id.btnManuell)
        manuellButton.setOnClickListener { zeigeManuelleEingabeDialog() }


        recyclerView = view.findViewById(R.id.zaehlerRecyclerView)
        // The adapter gets this same list object, so in-place changes here and in
        // processScannedZaehler appear after notifyDataSetChanged. The delete callback removes the
        // number, rewrites the CSV and then refreshes the list and the count.
        adapter = ZaehlerAdapter(eingeladeneZaehler) { zuLoeschenderZaehler ->
                eingeladeneZaehler.remove(zuLoeschenderZaehler)
                schreibeCsvNeu(eingeladeneZaehler)
                adapter.notifyDataSetChanged()
                updateZaehlerCount()
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        updateZaehlerCount()
        return view
    }
    // The names come from settings_log.txt as SettingsFragment.saveSettings stores it (Properties, UTF-8).
    private fun gespeicherteEinstellungen() = Properties().apply {
        // If the file is missing, the Properties stay empty and every name lookup below falls back
        // to "".
        File(requireContext().filesDir, "settings_log.txt").takeIf { it.exists() }?.reader(Charsets.UTF_8)?.use { load(it) }
    }
    private fun getZaehlerDatei(): File {
        val einstellungen = gespeicherteEinstellungen()
        val vorname = einstellungen.getProperty("Vorname", "")
        val nachname = einstellungen.getProperty("Name", "")
        // trim removes the joining space when one part is empty, and yields "" when both parts are
        // empty.
        val nameMonteur = "$vorname $nachname".trim()

        // Because the month and year are part of the name, a new month has no file yet, so
        // ladeZaehlerAusCsv starts it with an empty list.
        val monatJahr = SimpleDateFormat("MM-yyyy", Locale.getDefault()).format(Date())
        val fileName = "Zählerliste_${nameMonteur}_${monatJahr}.csv"
        return File(requireContext().getExternalFilesDir(null), fileName)
    }
    private fun ladeZaehlerAusCsv(): MutableList<String> {
        val file = getZaehlerDatei()
        if (!file.exists()) return mutableListOf()

        // For each line it keeps the text before the first ";". split always returns at least one
        // element, so a blank line becomes an empty string rather than being dropped.
        val lines = file.readLines().drop(1) // Kopfzeile überspringen
        return lines.mapNotNull { it.split(";").firstOrNull() }
            .toMutableList()
    }
    private fun schreibeCsvNeu(zaehlerList: List<String>) {
        val file = getZaehlerDatei()
        val einstellungen = gespeicherteEinstellungen()
        val vorname = einstellungen.getProperty("Vorname", "")
        val nachname = einstellungen.getProperty("Name", "")
        val nameMonteur = "$vorname $nachname".trim()
        val datumHeute = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date())

        // The whole file is rewritten each time. Every row gets today's date and the current name,
        // so the dates of earlier entries are replaced by the date of the latest change.
        PrintWriter(file.bufferedWriter(Charsets.UTF_8)).use { out ->
            out.println("Zählernummer;Datum;Monteur")
            for (zaehler in zaehlerList) {
                out.println("$zaehler;$datumHeute;$nameMonteur")
            }
        }
    }
    private fun updateZaehlerCount() {
        countView.text = "Geladene Zähler heute: ${eingeladeneZaehler.size}"
    }
    private fun zeigeManuelleEingabeDialog() {
        val input = EditText(requireContext())
        input.hint = "Zählernummer eingeben"

        AlertDialog.Builder(requireContext())
                .setTitle(if (modusEinladen) "Zähler einladen" else "Zähler ausladen")
                .setView(input)
                .setPositiveButton("OK") { _, _ ->
                    val eingegebeneNummer = input.text.toString().trim()
                    // Input is trimmed, so whitespace-only input counts as empty and only shows
                    // the toast.
                    if (eingegebeneNummer.isNotEmpty()) {
                        processScannedZaehler(eingegebeneNummer)
                    } else {
                        Toast.makeText(requireContext(), "Keine Nummer eingegeben", Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("Abbrechen", null)
        .show()
    }

    /**
     * Writes a copy whose name uses only the day and Nachname (dd_MM_yyyy after the dots are
     * replaced). Exporting twice on the same day overwrites the earlier copy.
     */
    private fun exportiereAlsCsv() {
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val datumHeute = dateFormat.format(Date())

        val einstellungen =
            gespeicherteEinstellungen()
        val vorname = einstellungen.getProperty("Vorname", "")
        val nachname = einstellungen.getProperty("Name", "")
        val nameMonteur = "$vorname $nachname".trim()

        // Dateiname aus Datum und Nachname
        val fileName = "Zaehlerliste_${datumHeute.replace(".", "_")}_${nachname}.csv"
        val file = File(requireContext().getExternalFilesDir(null), fileName)

        try {
            FileOutputStream(file).use { fileOutputStream ->
                val headerLine = "Zählernummer;Datum;Monteur\n"
                fileOutputStream.write(headerLine.toByteArray(Charsets.UTF_8))

                for (zaehlernummer in eingeladeneZaehler) {
                    val zeile = "$zaehlernummer;$datumHeute;$nameMonteur\n"
                    fileOutputStream.write(zeile.toByteArray(Charsets.UTF_8))
                }
            }

            Toast.makeText(requireContext(), "CSV-Datei gespeichert: ${file.absolutePath}", Toast.LENGTH_LONG).show()

            // The authority must match a provider declared for the app. getUriForFile throws for
            // files outside the provider's configured paths, and the outer catch reports that as
            // an export error.
            val fileUri: Uri = FileProvider.getUriForFile(
                requireContext(),
                "com.example.trackitall.provider",
                file
            )

            val openIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, "text/csv")
                // The read grant lets the viewing app open the content URI, and NEW_TASK allows
                // starting it as a separate task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            // A separate try means a missing viewer app only shows a toast, and the saved file
            // stays in place.
            try {
                startActivity(openIntent)
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Kein Programm zum Öffnen gefunden", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Fehler beim Export: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }




    private fun startBarcodeScanner() {
        if (!scanAktiv) return

        val options = ScanOptions()
        options.setPrompt("Zählernummer scannen (Tippe auf Zurück zum Beenden)")
        options.setBeepEnabled(true)
        options.setOrientationLocked(true)
        options.setBarcodeImageEnabled(true)
        options.setTorchEnabled(true)
        // Only these two formats are decoded, and the custom capture activity supplies the scan
        // screen.
        options.setDesiredBarcodeFormats(listOf("CODE_128", "EAN_13"))
        options.setCaptureActivity(CustomScannerActivity::class.java)

        // Starte den Scanner
        barcodeLauncher.launch(options)
    }
    // Verhindert, dass weitere Scans gestartet werden
    fun stopScanner() {
        scanAktiv = false
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles results that arrive through the request-code callback: only RESULT_OK with
        // SCAN_REQUEST_CODE is processed, in the same way as the launchers.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val scannedCode = data?.getStringExtra("SCANNED_CODE")
            scannedCode?.let {
                processScannedZaehler(it) // Verarbeite den gescannten Zähler
            }
        }
    }
    private fun processScannedZaehler(zaehler: String) {
        // Ton abspielen
        val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP)
        view?.postDelayed({ toneGenerator.release() }, 500)

        // requireView throws if the view does not exist, so this method must run while the view is
        // alive.
        Snackbar.make(requireView(), "Zähler gescannt: $zaehler", Snackbar.LENGTH_SHORT)
            .show()

        // Prüfen, ob der Zähler schon vorhanden ist
        if (eingeladeneZaehler.contains(zaehler)) {
            // Wenn schon vorhanden => jetzt löschen (ausladen)
            eingeladeneZaehler.remove(zaehler)

        } else {
            // Neuen Zähler hinzufügen (einladen)
            eingeladeneZaehler.add(zaehler)

        }

        // CSV neu schreiben
        schreibeCsvNeu(eingeladeneZaehler)

        adapter.notifyDataSetChanged()

        updateZaehlerCount()
    }
    /**
     * Uses scanButton, so it must only be called after onCreateView has run.
     */
    fun toggleModus() {
        modusEinladen = !modusEinladen
        scanButton.text = if (modusEinladen) "Zähler einladen" else "Zähler ausladen"
    }

    fun getVerbauteZaehler(): List<String> {
        // Returns a copy, so callers cannot change the list the adapter and CSV rely on.
        return eingeladeneZaehler.toList() // Gibt eine Kopie der aktuellen Zählerliste zurück
    }

}
