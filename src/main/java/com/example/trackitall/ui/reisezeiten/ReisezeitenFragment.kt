/*
 * Shows the stored travel-time entries of one of three recent months, lets the user add entries
 * from route suggestions read from a log file, and turns the visible month into a PDF report that
 * can be previewed, signed and emailed. onViewCreated must run first, because it fills the
 * lateinit fields that every click handler reads. selectedMonth and selectedYear drive every month
 * filter. travelEntries is the list given to the adapter, so each update refills it with
 * clear/addAll and then calls notifyDataSetChanged. The report path goes from the submit button
 * through showEmailDialog, which generates the PDF, copies it to a fixed cache file for the
 * embedded pdf.js viewer, and can regenerate it with a signature before it is sent.
 */
package com.example.trackitall.ui.reisezeiten

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.trackitall.R
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import java.util.Properties

class ReisezeitenFragment : Fragment() {
    /**
     * The three buttons show the current month, the month before and the month two before.
     * setupMonthButtons sets their labels, and the click handlers parse those labels back into a
     * month and year.
     */
    private lateinit var monthButton1: Button
    private lateinit var monthButton2: Button
    private lateinit var monthButton3: Button

    // Modellebene
    lateinit var travelEntries: MutableList<TravelTimeEntry>
    /**
     * After the adapter is created, travelEntries is never reassigned. Every refresh changes its
     * contents in place and then notifies the adapter.
     */
    lateinit var adapter: TravelTimeTableAdapter
    /**
     * Holds the route suggestions for the selected month, sorted by date. The add button takes
     * them from the front, and a month switch reloads the list from the log file.
     */
    private lateinit var suggestedTravelTimes: MutableList<TravelTimeEntry>
    /**
     * Month is 1 to 12. Both values stay 0 until onViewCreated sets them to today's month and
     * year, and every month filter in the fragment compares entry dates against them.
     */
    var selectedMonth: Int = 0
    var selectedYear: Int = 0
    lateinit var recyclerView: RecyclerView

    // Ansichtsebene
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reisezeiten, container, false)
    }

    // Controller-Ebene
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // View-Referenzen initialisieren
        recyclerView = view.findViewById(R.id.recyclerViewTravelTimes)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        monthButton1 = view.findViewById(R.id.monthButton1)
        monthButton2 = view.findViewById(R.id.monthButton2)
        monthButton3 = view.findViewById(R.id.monthButton3)
        val addTravelButton: Button = view.findViewById(R.id.buttonAddTravelTime)

        // Initialisierung der Daten
        val currentDate = LocalDate.now()
        // The screen starts on the current month, which matches the highlight setupMonthButtons
        // gives monthButton1.
        selectedMonth = currentDate.monthValue
        selectedYear = currentDate.year
        // All stored entries are loaded and only those in the selected month and year are kept,
        // sorted by ascending date. The month switch and the save callback repeat the same filter
        // and sort.
        travelEntries = loadTravelEntries(requireContext())
                .filter {
                    it.date.monthValue == selectedMonth &&
                            it.date.year == selectedYear
                }
                .sortedBy { it.date }
                .toMutableList()
        suggestedTravelTimes = loadSuggestedTravelTimes(selectedMonth, selectedYear)
        adapter = TravelTimeTableAdapter(travelEntries)
        recyclerView.adapter = adapter

        // Setup-Funktionen aufrufen
        setupMonthButtons()

        // Monatswahl
        val monthButtonClickListener: (Button) -> Unit = { monthButton ->
            val (month, year) = getMonthAndYearFromButton(monthButton)
            selectedMonth = month
            selectedYear = year

            // Hole das ausgewählte YearMonth
            val selectedYearMonth = YearMonth.of(selectedYear, selectedMonth)

            // Kalender aktualisieren
            setupCalendar(selectedYearMonth)

            // Aktualisiere die Farben der Buttons
            updateButtonColors(monthButton)

            // Lade alle Einträge und filtere sie für den ausgewählten Monat und das Jahr
            val entriesForSelectedMonth = loadTravelEntries(requireContext())
                .filter {
                    // The entries are read again from storage instead of filtering travelEntries,
                    // because travelEntries only holds the month that was shown before.
                    it.date.monthValue == selectedMonth &&
                            it.date.year == selectedYear
                }
                .sortedBy { it.date }

            // Aktualisiere die Liste der Einträge und benachrichtige den Adapter
            travelEntries.clear()
            travelEntries.addAll(entriesForSelectedMonth)
            adapter.notifyDataSetChanged()

            suggestedTravelTimes = loadSuggestedTravelTimes(selectedMonth, selectedYear)
        }

        // Setup Monatsbutton ClickListener
        monthButton1.setOnClickListener { monthButtonClickListener(monthButton1) }
        monthButton2.setOnClickListener { monthButtonClickListener(monthButton2) }
        monthButton3.setOnClickListener { monthButtonClickListener(monthButton3) }

        // Reisezeit hinzufügen
        addTravelButton.setOnClickListener {
            // Hole den nächsten Vorschlag oder einen leeren Eintrag
            val nextEntry = if (suggestedTravelTimes.isNotEmpty()) {
                // Because the list is sorted, each press takes the earliest remaining suggestion.
                // With suggestions on days 3 and 8, the first press offers day 3 and the second
                // offers day 8; after that, blank entries follow. The suggestion leaves the queue
                // before the dialog opens.
                suggestedTravelTimes.removeAt(0)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Es wurden keine Reisen automatisch erkannt.",
                    Toast.LENGTH_SHORT
                ).show()
                // Without suggestions, a blank entry dated the first day of the selected month is
                // offered.
                TravelTimeEntry(
                    date = LocalDate.of(selectedYear, selectedMonth, 1), // Datum auf Monatserster setzen
                    from = "",
                    to = "",
                    startTime = "",
                    endTime = "",
                    travelTimeHours = 0.0,
                    paidTravelTimeHours = 0.0,
                    vehicle = ""
                )
            }

            // The callback receives the entry as edited in the dialog and merges it into the full
            // stored list, not only into the visible month.
            val dialog = TravelTimeDialogFragment(nextEntry) { updatedEntry ->
                // Speichere alle vorhandenen Reisezeiten neu
                val allEntries = loadTravelEntries(requireContext()).toMutableList()

                // Entries are keyed by date. Any stored entry with the same date is dropped before
                // the new one is added, so each day keeps at most one entry. Saving a second trip
                // on day 5 replaces the first one.
                allEntries.removeAll { it.date == updatedEntry.date }

                allEntries.add(updatedEntry)

                // The whole list is written back, so entries from other months survive the save.
                saveTravelEntries(requireContext(), allEntries)

                travelEntries.clear()
                // The visible list is rebuilt from the merged list already in memory, so there is
                // no second read from storage.
                travelEntries.addAll(allEntries.filter {
                    it.date.monthValue == selectedMonth &&
                            it.date.year == selectedYear
                }.sortedBy { it.date })
                adapter.notifyDataSetChanged()

                // Scrolle zur letzten Position
                recyclerView.scrollToPosition(travelEntries.size - 1)
            }
            dialog.show(parentFragmentManager, "TravelTimeDialog")
        }

        // Reisenachweis erstellen
        val submitButton: Button = view.findViewById(R.id.submitButton)
        submitButton.setOnClickListener {
            // This check keeps showEmailDialog from running with no entries; that method reads the
            // first entry without checking.
            if (travelEntries.isEmpty()) {
                Toast.makeText(requireContext(), "Keine Reisezeiten vorhanden.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The month name is the German full name of the earliest entry's month, e.g. "März"
            // for month 3.
            val month = travelEntries.first().date.month.getDisplayName(
                TextStyle.FULL,
                Locale.GERMANY
            )
            val year = travelEntries.first().date.year
            // The settings are a key=value properties file read as UTF-8. If the file is missing,
            // every lookup returns the default given with it.
            val settingsFile = File(requireContext().filesDir, "settings_log.txt")
            val properties = Properties()
            if (settingsFile.exists()) {
                settingsFile.inputStream().use {
                    properties.load(it.reader(Charsets.UTF_8))
                }
            }
            val companyName = properties.getProperty("Unternehmensname", "Unbekanntes Unternehmen")
            val firstName = properties.getProperty("Vorname", "")
            val lastName = properties.getProperty("Name", "")
            val fullName = "$firstName $lastName".trim()

            // Zeige den E-Mail-Dialog
            showEmailDialog()

        }

        // --- Bestehende PDFs: Suche nach PDFs und füge sie als Buttons hinzu ---
        val documentsDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        // Filtere nur PDFs, deren Dateiname mit "Reisezeiten_" beginnt
        val reportFiles = documentsDir
            ?.listFiles { _, name -> name.startsWith("Reisezeiten_") && name.endsWith(".pdf") }
            ?.sortedByDescending { it.lastModified() }
            ?.take(3)
        // Lists at most three report PDFs whose names start with "Reisezeiten_", newest
        // modification first. If the external documents directory is unavailable, reportFiles is
        // null and no buttons are added.
        val container = view.findViewById<LinearLayout>(R.id.previousReportsContainer)
        // Clearing the container first keeps buttons from piling up when the view is created
        // again.
        container.removeAllViews()
        reportFiles?.forEach { file ->
            val button = Button(requireContext())
            button.text = file.name
            button.setBackgroundResource(R.drawable.rounded_button)
            button.setTextColor(
                androidx.core.content.ContextCompat.getColor(button.context, android.R.color.white)
            )
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The 12 dp top margin becomes 24 px at density 2.0.
            params.topMargin = 12.dpToPx(button.context)
            button.layoutParams = params
            button.setOnClickListener { openPdf(requireContext(), file) }
            container.addView(button)
        }

        // Setup RecyclerView
        recyclerView.isFocusable = true
        recyclerView.isFocusableInTouchMode = true
        // With FOCUS_AFTER_DESCENDANTS, the RecyclerView takes focus only when none of its
        // children wants it. The clipChildren setting on the next line lets rows draw outside the
        // list's bounds.
        recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        recyclerView.clipChildren = false
    }

    // E-Mail-Dialog anzeigen
    @RequiresApi(Build.VERSION_CODES.O)
    private fun showEmailDialog() {
        val context = requireContext()
        // Inflating with a null root drops the root layout params from the XML. The dialog width
        // is set explicitly after show.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_email, null)

        val emailFieldsContainer = dialogView.findViewById<LinearLayout>(R.id.emailFieldsContainer)
        val emailToggleHeader = dialogView.findViewById<View>(R.id.emailToggleHeader)
        // The icon is looked up as nullable and updated with a safe call, so the toggle still
        // works in a layout without it.
        val emailToggleIcon = dialogView.findViewById<ImageView?>(R.id.emailToggleIcon)

        val pdfWebView = dialogView.findViewById<WebView>(R.id.pdfWebView)
        // Wechselt zwischen E-Mail-Feldern und PDF-Vorschau
        emailToggleHeader.setOnClickListener {
            // The email fields and the PDF preview are shown in turn. Closing the fields reveals
            // the preview and flips the arrow down; opening them hides the preview and flips the
            // arrow up.
            val isOpen = emailFieldsContainer.visibility == View.VISIBLE
            emailFieldsContainer.visibility = if (isOpen) View.GONE else View.VISIBLE
            pdfWebView.visibility = if (isOpen) View.VISIBLE else View.GONE

            emailToggleIcon?.setImageResource(
                if (isOpen) android.R.drawable.arrow_down_float
                else android.R.drawable.arrow_up_float
            )
        }

        val emailEditText = dialogView.findViewById<EditText>(R.id.emailEditText)
        val subjectEditText = dialogView.findViewById<EditText>(R.id.subjectEditText)
        val messageEditText = dialogView.findViewById<EditText>(R.id.messageEditText)
        val attachmentTextView = dialogView.findViewById<TextView>(R.id.attachmentTextView)
        val openPdfButton = dialogView.findViewById<Button>(R.id.buttonOpenPdf)
        val sendButton = dialogView.findViewById<Button>(R.id.buttonSend)
        val cancelButton = dialogView.findViewById<Button>(R.id.buttonCancel)
        val signButton = dialogView.findViewById<Button>(R.id.buttonSign)

        // --- SETTINGS LADEN ---
        val settingsFile = File(context.filesDir, "settings_log.txt")
        // This reads the same settings file as the submit handler. Here the reader is closed
        // explicitly as well.
        val properties = Properties()
        if (settingsFile.exists()) {
            settingsFile.inputStream().use { fis ->
                fis.reader(Charsets.UTF_8).use { reader ->
                    properties.load(reader)
                }
            }
        }

        val companyName = properties.getProperty("Unternehmensname", "Unbekanntes Unternehmen")
        val firstName = properties.getProperty("Vorname", "")
        val lastName = properties.getProperty("Name", "")
        val fullName = "$firstName $lastName".trim()
        // Only the last name goes into the file name, while fullName joins first and last name and
        // is trimmed when either is empty.

        val defaultEmail = properties.getProperty("Standard-Empfänger-Email", "")
        // Both defaults fall back to an empty string, which leaves the recipient and message
        // fields blank for the user to fill.
        val defaultMessage = properties.getProperty("Standard-Email-Text", "")

        // --- Monat/Jahr aus Einträgen ---
        val entries = adapter.currentEntries()
        // The first entry must exist, and first() throws on an empty list. The submit handler
        // checks travelEntries for emptiness before calling this method.
        val month = entries.first().date.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
        val year = entries.first().date.year

        // --- Initialer PDF-Generierer-Aufruf ---
        var currentPdf = ReisezeitenPdfGenerator.generate(
            context = context,
            entries = entries,
            monthName = month,
            year = year,
            companyName = companyName,
            userName = fullName,
            userLastNameForFileName = lastName,
            signatureFile = null
        )

        // currentPdf is a var because the sign handler replaces it with a signed version. The open
        // and send handlers read it when clicked, so they always use the latest PDF.
        attachmentTextView.text = "Anhang: ${currentPdf.name}"

        // Initiale Eingaben setzen
        subjectEditText.setText(currentPdf.name.removeSuffix(".pdf"))
        // The subject defaults to the PDF file name without its extension.
        emailEditText.setText(defaultEmail)
        messageEditText.setText(defaultMessage)

        // --- PDF anzeigen ---
        val cachedPdfPath = copyPdfToCacheForViewer(requireContext(), currentPdf.absolutePath)

        // The viewer loads only if the copy to the cache succeeded. Otherwise the preview stays
        // empty, while sending and opening still use the original file.
        if (cachedPdfPath != null) {
            val webViewSettings = pdfWebView.settings
            webViewSettings.javaScriptEnabled = true
            webViewSettings.allowFileAccess = true
            webViewSettings.allowContentAccess = true
            webViewSettings.domStorageEnabled = true
            webViewSettings.allowFileAccessFromFileURLs = true
            webViewSettings.allowUniversalAccessFromFileURLs = true

            // The pdf.js viewer is loaded from the app assets, and its file parameter points at
            // the cached copy, not at the generated file.
            val url = "file:///android_asset/pdfjs/web/viewer.html?file=file://$cachedPdfPath"
            pdfWebView.loadUrl(url)
        }

        // Erstelle Dialog
        val dialog = AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create()

        // PDF extern öffnen
        openPdfButton.setOnClickListener {
            // This opens whichever PDF is current at click time, signed or unsigned, through the
            // chooser in openPdf.
            openPdf(requireContext(), currentPdf)
        }

        // E-Mail senden
        sendButton.setOnClickListener {
            // The fields are read at click time, so any edits made after the dialog opened are
            // sent.
            val recipient = emailEditText.text.toString()
            val subject = subjectEditText.text.toString()
            val message = messageEditText.text.toString()

            // A new sender is built on each click, using the application's context.
            val sender = MailgunEmailSender(
                context,
                "YOUR_MAILGUN_API_KEY",
                "mg.example"
            )

            // The send runs off the main thread; the toast and dismiss go back to the UI thread,
            // unless the fragment has left its activity meanwhile (e.g. on rotation).
            // The dialog closes on failure too.
            Thread {
                // sendEmail returns a Boolean, which picks the toast text. The attachment path is
                // read when the thread runs, so a signed PDF is sent if one was generated.
                val success = sender.sendEmail(recipient, subject, message, currentPdf.absolutePath)
                activity?.runOnUiThread {
                    Toast.makeText(
                        context,
                        if (success) "E-Mail gesendet" else "Fehler beim Senden",
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                }
            }.start()
        }

        // Abbrechen
        cancelButton.setOnClickListener {
            // The dialog was created non-cancelable, so this button and a finished send are the
            // only ways it closes.
            dialog.dismiss()
        }

        // Unterschreiben
        signButton.setOnClickListener {
            // The PDF is generated again from the same entries, month, year and settings captured
            // when the dialog opened, this time with the signature image. The viewer and label
            // refresh only if the new file could be copied to the cache; currentPdf is replaced
            // either way.
            showSignatureDialog { signatureFile ->
                currentPdf = ReisezeitenPdfGenerator.generate(
                    context = context,
                    entries = entries,
                    monthName = month,
                    year = year,
                    companyName = companyName,
                    userName = fullName,
                    userLastNameForFileName = lastName,
                    signatureFile = signatureFile
                )

                val updatedPath = copyPdfToCacheForViewer(requireContext(), currentPdf.absolutePath)
                if (updatedPath != null) {
                    pdfWebView.loadUrl(
                        "file:///android_asset/pdfjs/web/viewer.html?file=file://$updatedPath"
                    )
                    attachmentTextView.text = "Anhang: ${currentPdf.name}"
                    Toast.makeText(context, "Unterschrift gespeichert", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Anzeigen + Optik anpassen
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A transparent window background lets the layout's own background shape show. The dim
        // value darkens the screen behind the dialog by half.
        dialog.window?.setDimAmount(0.5f) // 50% dunkel
        dialog.show()

        // The size is applied after show(), once the dialog window has its attributes. On a screen
        // 1080 px wide, the dialog becomes 972 px wide and as tall as its content.
        val displayMetrics = resources.displayMetrics
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            width = (displayMetrics.widthPixels * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    // PDF in Cache kopieren
    fun copyPdfToCacheForViewer(context: Context, pdfPath: String): String? {
        // Returns the absolute path of the cached copy, or null if the source file is missing or
        // copying fails.
        val pdfFile = File(pdfPath)
        if (!pdfFile.exists()) {
            Log.e("WebView", "PDF existiert nicht: $pdfPath")
            return null
        }

        // The cache file name is fixed, so each copy overwrites the previous one and only one
        // viewer copy exists at a time.
        val fixedCacheFile = File(context.cacheDir, "cached_viewer.pdf")
        return try {
            pdfFile.inputStream().use { input ->
                FileOutputStream(fixedCacheFile).use { output ->
                    input.copyTo(output)
                }
            }
            Log.d("WebView", "PDF erfolgreich für Viewer kopiert: ${fixedCacheFile.absolutePath}")
            fixedCacheFile.absolutePath
        } catch (e: Exception) {
            Log.e("WebView", "Fehler beim Kopieren der PDF für Viewer", e)
            // Any exception during the copy is logged and turned into null, which callers treat as
            // "do not load the viewer".
            null
        }
    }

    // Unterschriftsdialog
    private fun showSignatureDialog(onSignatureSaved: (File) -> Unit) {
        // The signature dialog is non-cancelable. It closes only after a successful save, and the
        // callback is not called without a saved file.
        val dialogView = layoutInflater.inflate(R.layout.dialog_signature, null)
        val signaturePad = dialogView.findViewById<SignaturePad>(R.id.signaturePad)
        val saveButton = dialogView.findViewById<Button>(R.id.btnSave)
        val clearButton = dialogView.findViewById<Button>(R.id.btnClear)

        val dialog =
                AlertDialog.Builder(requireContext()).setView(dialogView).setCancelable(false)
                        .create()

        clearButton.setOnClickListener { signaturePad.clear() }
        saveButton.setOnClickListener {
            // An empty pad is rejected with a toast, and the dialog stays open.
            if (!signaturePad.isEmpty) {
                val signatureBitmap = signaturePad.getTransparentSignatureBitmap()
                // Each save writes a new PNG named with the current milliseconds into the cache
                // directory, so earlier signature files are not overwritten. PNG compression is
                // lossless, so the quality value of 100 does not change the output.
                val signatureFile =
                        File(requireContext().cacheDir, "unterschrift_${System.currentTimeMillis()}.png")
                        .apply {
                            FileOutputStream(this).use { out ->
                                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                            }
                        }
                // The dialog closes before the callback runs, so the PDF is regenerated with the
                // signature dialog already gone.
                dialog.dismiss()
                onSignatureSaved(signatureFile)
            } else {
                Toast.makeText(requireContext(), "Bitte unterschreiben", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
    }

    /**
     * Splits a label such as "März\n" plus the year into (3, year). A label without exactly two
     * lines gives today's month and year, and an unparsable year gives the current year.
     */
    private fun getMonthAndYearFromButton(button: Button): Pair<Int, Int> {
        val buttonText = button.text
        val monthAndYear = buttonText.split("\n")

        return if (monthAndYear.size == 2) {
            val monthName = monthAndYear[0]
            val year = monthAndYear[1]
            val month: Int = getMonthNumberFromName(monthName)
            val parsedYear = year.toIntOrNull() ?: LocalDate.now().year
            Pair(month, parsedYear)
        } else {
            Pair(LocalDate.now().monthValue, LocalDate.now().year)
        }
    }
    private fun getMonthNumberFromName(monthName: String): Int {
        // Matching is against lowercase German month names, which fits labels built with
        // Locale.GERMANY. An unknown name falls back to the current month rather than failing.
        return when (monthName.lowercase()) {
            "januar" -> 1
            "februar" -> 2
            "märz" -> 3
            "april" -> 4
            "mai" -> 5
            "juni" -> 6
            "juli" -> 7
            "august" -> 8
            "september" -> 9
            "oktober" -> 10
            "november" -> 11
            "dezember" -> 12
            else -> LocalDate.now().monthValue
        }
    }

    // Monatsbuttons beschriften
    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupMonthButtons() {
    // Aktuelle Monat/Jahr berechnen
    val currentMonth = YearMonth.now()
    // minusMonths crosses year boundaries. In January, the two earlier buttons show December and
    // November of the previous year.
    val oneMonthAgo = currentMonth.minusMonths(1)
    val twoMonthsAgo = currentMonth.minusMonths(2)

    // Beschriftungen der Monatbuttons
    monthButton1.text = formatMonthButtonText(currentMonth)
    monthButton2.text = formatMonthButtonText(oneMonthAgo)
    monthButton3.text = formatMonthButtonText(twoMonthsAgo)

    // Setze die Hintergrundfarbe für den aktuellen Monat
    updateButtonColors(monthButton1)
    }

    // Monatsbezeichnungen setzen
    @RequiresApi(Build.VERSION_CODES.O)
    private fun formatMonthButtonText(yearMonth: YearMonth): String {
        // The label format "<month name>\n<year>" is exactly what getMonthAndYearFromButton and
        // getMonthFromButton split on.
        val monthName = yearMonth.month.getDisplayName(TextStyle.FULL, Locale.GERMANY)
        val year = yearMonth.year
        return "$monthName\n$year"
    }

    // Buttons einfärben
    private fun updateButtonColors(selectedButton: Button) {
    // All three buttons are first reset to purple, and then only the selected one turns green, so
    // exactly one button is highlighted after each call.
    val purpleColor = ContextCompat.getColor(requireContext(), R.color.purple_500)
    val greenColor = ContextCompat.getColor(requireContext(), R.color.green)
    val textColor = ContextCompat.getColor(requireContext(), android.R.color.white)

    // Alle Buttons auf lila setzen
    val buttons = listOf(monthButton1, monthButton2, monthButton3)
    for (button in buttons) {
        button.setBackgroundColor(purpleColor)
        button.setTextColor(textColor)
    }

    // Ausgewählten Monat auf grün setzen
    selectedButton.setBackgroundColor(greenColor)
    selectedButton.setTextColor(textColor)
    }

    // Monatszuweisung
    @RequiresApi(Build.VERSION_CODES.O)
    private fun getMonthFromButton(button: Button): YearMonth {
    // Parses the same label format as getMonthAndYearFromButton, but trims both parts and returns
    // a YearMonth. An unknown month name gives January here, not the current month.
    val buttonText = button.text.toString()
    val splitText = buttonText.split("\n")

    if (splitText.size != 2) {
        return YearMonth.now()
    }

    val monthName = splitText[0].trim()
    val yearString = splitText[1].trim()

    val year = yearString.toIntOrNull() ?: YearMonth.now().year

    val month = when (monthName.lowercase(Locale.GERMANY)) {
        "januar" -> java.time.Month.JANUARY
        "februar" -> java.time.Month.FEBRUARY
        "märz" -> java.time.Month.MARCH
        "april" -> java.time.Month.APRIL
        "mai" -> java.time.Month.MAY
        "juni" -> java.time.Month.JUNE
        "juli" -> java.time.Month.JULY
        "august" -> java.time.Month.AUGUST
        "september" -> java.time.Month.SEPTEMBER
        "oktober" -> java.time.Month.OCTOBER
        "november" -> java.time.Month.NOVEMBER
        "dezember" -> java.time.Month.DECEMBER
        else -> java.time.Month.JANUARY
    }

    return YearMonth.of(year, month)
    }

    private fun setupCalendar(selectedMonth: YearMonth) {
    // Implementiere hier deine Logik zum Setup des Kalenders
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun loadSuggestedTravelTimes(selectedMonth: Int, selectedYear: Int): MutableList<TravelTimeEntry> {
        val context = requireContext()
        // Each line of the log is expected as date;Start;Ziel, with the date as dd.MM.yyyy. Fields
        // after the third are ignored. A missing file gives an empty list.
        val travelFile = File(context.filesDir, "reisezeiten_log.txt")
        val result = mutableListOf<TravelTimeEntry>()

        if (!travelFile.exists()) {
            return result
        }

        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

        travelFile.forEachLine { line ->
            val parts = line.split(";")
            // Format: Datum;Start;Ziel
            if (parts.size >= 3) {
                // A line with an unparsable date prints its stack trace and is skipped. The
                // remaining lines are still read.
                try {
                    val date = LocalDate.parse(parts[0], formatter)
                    // Only trips in the requested month and year become suggestions, with empty
                    // times, zero hours and no vehicle.
                    if (date.monthValue == selectedMonth && date.year == selectedYear) {
                        val from = parts[1]
                        val to = parts[2]

                        // Suggestions carry only date and route.
                        val entry = TravelTimeEntry(
                            date = date,
                            from = from,
                            to = to,
                            startTime = "",
                            endTime = "",
                            travelTimeHours = 0.0,
                            paidTravelTimeHours = 0.0,
                            vehicle = ""
                        )

                        result.add(entry)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Sorting by ascending date is what lets the add button take the earliest suggestion with
        // removeAt(0).
        if (result.size > 1) {
            result.sortBy { it.date }
        }
        return result
    }

    fun openPdf(context: Context, file: File) {
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths, and that
        // call is not inside the try below.
        val uri: Uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            file
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            // The read grant lets the chosen viewer app open the content URI without its own
            // storage access.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        try {
            // If no app can handle PDFs, the resulting exception is caught and the user sees a
            // toast instead of a crash.
            context.startActivity(Intent.createChooser(intent, "PDF öffnen mit..."))
        } catch (e: Exception) {
            Toast.makeText(context, "Keine App gefunden, um PDF zu öffnen", Toast.LENGTH_SHORT).show()
        }
    }

    fun Int.dpToPx(context: Context): Int {
        val density = context.resources.displayMetrics.density
        // Truncates toward zero. 12 dp at density 2.625 is 31.5 and becomes 31 px.
        return (this * density).toInt()
    }

}
