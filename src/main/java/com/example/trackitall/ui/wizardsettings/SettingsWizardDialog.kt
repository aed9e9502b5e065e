/*
 * Runs a twelve-step setup dialog that gathers every answer in one WizardSettings object. Each
 * step is a function that builds a fresh page from the current settings. showStep swaps that page
 * into the content area, and collectInputs copies the page's EditTexts back into settings before
 * any move. Next checks only the current step, except on the last step, where all steps are
 * checked and the first failing one is shown. A scan result arrives later through onQrCodeScanned,
 * which stores token and personal number and redraws the QR page if it is on screen.
 */
package com.example.trackitall.ui.wizardsettings

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.example.trackitall.MainActivity
import com.example.trackitall.R
import com.example.trackitall.databinding.DialogSettingsWizardBinding
import com.journeyapps.barcodescanner.ScanOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.StringReader
import java.util.Properties

/**
 * Einrichtungsassistent: one step at a time with back, next and close. Next checks the step; the
 * last step writes settings_log.txt as SettingsFragment.saveSettings does (Properties, UTF-8), with
 * Token and Personalnummer from the QR code.
 *
 * The QR step starts WizardQrScannerActivity through [activity] with
 * MainActivity.REQUEST_CODE_WIZARD_QR; MainActivity hands "SCAN_RESULT" back to [onQrCodeScanned].
 * The QR payload is plain text in Properties form, one `Key=Value` a line:
 * `Token=<token>` and `Personalnummer=<number>`.
 */
class SettingsWizardDialog(
    private val activity: Activity,
    private val onFinished: (WizardSettings) -> Unit,
    private val onQrResult: (String) -> Unit
) {
    /**
     * Holds all entered values between steps. A page shows a value again only after collectInputs
     * has copied it here.
     */
    private val settings = WizardSettings()
    private val binding = DialogSettingsWizardBinding.inflate(activity.layoutInflater)
    /**
     * Not cancelable, so the back key and taps outside do not close it. Only the close button,
     * dismiss or a finished save end it.
     */
    private val dialog = AlertDialog.Builder(activity).setView(binding.root).setCancelable(false).create()
    /**
     * List order is step order, and validate relies on it: index 0 is the QR step, 7 the Spesen
     * step and 11 the summary. Each entry is invoked on every visit to build a new page.
     */
    private val steps: List<() -> View> = listOf(
        StepScanQrCodeRef(this), StepNameVornameRef(this), StepPersonalkategorieRef(this),
        StepBeschaeftigungsgradRef(this), StepWochenstundenRef(this), StepUrlaubstageRef(this),
        StepVerbleibenderUrlaubRef(this), StepSpesenRef(this), StepOrteRef(this),
        StepUnternehmensnameRef(this), StepEmailRef(this), StepFertigRef(this)
    )
    /**
     * Index of the step on screen; only showStep changes it.
     */
    private var current = 0

    init {
        // Inputs are collected before going back, so typed text survives even if it would fail
        // validation. Back is hidden on step 0, which keeps current - 1 from reaching -1.
        binding.buttonBack.setOnClickListener { collectInputs(); showStep(current - 1) }
        binding.buttonNext.setOnClickListener { next() }
        binding.buttonClose.setOnClickListener { dialog.dismiss() }
    }

    fun show() {
        // The content area stays empty until showStep fills it, so the first page is built before
        // the dialog appears.
        showStep(0)
        dialog.show()
    }

    fun dismiss() = dialog.dismiss()

    fun onQrCodeScanned(content: String) {
        // Parsed like a properties file, so "Token=a=1" gives the token "a=1": only the first
        // separator splits key and value.
        val payload = Properties().apply { load(StringReader(content)) }
        val token = payload.getProperty("Token").orEmpty().trim()
        val personalnummer = payload.getProperty("Personalnummer").orEmpty().trim()
        // Both keys are required. A payload without them is rejected, and settings stay unchanged.
        if (token.isEmpty() || personalnummer.isEmpty()) {
            toast("Ungültiger QR-Code: Token und Personalnummer fehlen.")
            return
        }
        settings.token = token
        settings.personalnummer = personalnummer
        // The QR page shows the personal number only when it is built, so it is rebuilt if still
        // on screen. It has no EditTexts, so nothing typed is lost. On other steps the values
        // appear on the next visit.
        if (current == 0) showStep(0)
    }

    private fun showStep(index: Int) {
        current = index
        // The title counts from 1, so index 3 reads "Schritt 4 von 12".
        binding.textViewWizardTitle.text = "Einrichtung – Schritt ${index + 1} von ${steps.size}"
        binding.wizardContent.removeAllViews()
        // The old page's views are dropped here, which is why inputs must be collected before
        // every call.
        binding.wizardContent.addView(steps[index]())
        binding.buttonBack.visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
        binding.buttonNext.text = if (index == steps.lastIndex) "Fertig" else "Weiter"
    }

    private fun next() {
        // Reads the current page first so validation sees what was just typed.
        collectInputs()
        val result = if (current == steps.lastIndex) {
            // All steps are checked again at the end because a value can be cleared after its step
            // passed; steps 8 to 11 always pass. With no failure, an explicit success result is
            // used.
            steps.indices.map(::validate).firstOrNull { !it.success } ?: ValidationResult(true, null, null)
        } else {
            validate(current)
        }
        if (!result.success) {
            // A failing earlier step is shown before the toast. A failure on the current step
            // keeps the page as it is, with its typed text.
            result.stepIndex?.let { if (it != current) showStep(it) }
            toast(result.message.orEmpty())
        } else if (current < steps.lastIndex) {
            showStep(current + 1)
        } else {
            // Reached only when the last step passes and every step validates.
            saveSettings()
        }
    }

    private fun validate(step: Int): ValidationResult {
        val s = settings
        // takeIf yields the message only when the step's check fails, otherwise null; steps 8 and
        // above have no checks.
        val message = when (step) {
            0 -> "Bitte scannen Sie zuerst den QR-Code.".takeIf { s.token.isEmpty() || s.personalnummer.isEmpty() }
            1 -> "Bitte Vorname und Name eingeben.".takeIf { s.vorname.isEmpty() || s.name.isEmpty() }
            2 -> "Bitte die Personalkategorie eingeben.".takeIf { s.personalkategorie.isEmpty() }
            // Must be a whole number from 1 to 100. "100" passes; "150", "0" and "" fail, since a
            // null from toIntOrNull is not in the range.
            3 -> "Beschäftigungsgrad: eine Zahl von 1 bis 100.".takeIf { s.beschaeftigungsgrad.toIntOrNull() !in 1..100 }
            // A comma counts as decimal point, so "38,5" passes as 38.5, while "" or "abc" become
            // NaN and fail.
            4 -> "Bitte die Wochenstunden als Zahl eingeben.".takeIf { number(s.wochenstunden).isNaN() }
            // Whole numbers only, so "25,5" fails; a negative number such as "-3" passes.
            5 -> "Bitte die Urlaubstage als ganze Zahl eingeben.".takeIf { s.urlaubstage.toIntOrNull() == null }
            6 -> "Bitte den verbleibenden Urlaub als ganze Zahl eingeben.".takeIf { s.verbleibend.toIntOrNull() == null }
            // The rates were parsed when collected and hold NaN for an empty or invalid entry, so
            // NaN means failure here.
            7 -> "Bitte beide Spesensätze als Zahl und die Währung eingeben."
                .takeIf { s.vollerSpesensatz.isNaN() || s.halberSpesensatz.isNaN() || s.waehrung.isEmpty() }
            else -> null
        }
        // stepIndex is set only on failure, so next can jump to the failing step.
        return if (message == null) ValidationResult(true, null, null) else ValidationResult(false, step, message)
    }

    /**
     * Every comma is replaced, so "1,234,5" becomes "1.234.5", fails to parse and gives NaN, the
     * wizard's marker for an unset or invalid number.
     */
    private fun number(text: String) = text.replace(',', '.').toFloatOrNull() ?: Float.NaN

    private fun collectInputs() {
        // Looks the id up in the current page only. Ids of other pages find nothing and leave
        // their settings untouched, so one call serves every step.
        fun text(id: Int, set: (String) -> Unit) =
            binding.wizardContent.findViewById<EditText>(id)?.let { set(it.text.toString().trim()) }
        text(R.id.input_vorname) { settings.vorname = it }
        text(R.id.input_name) { settings.name = it }
        text(R.id.input_personalkategorie) { settings.personalkategorie = it }
        text(R.id.input_beschaeftigungsgrad) { settings.beschaeftigungsgrad = it }
        text(R.id.input_wochenstunden) { settings.wochenstunden = it }
        text(R.id.input_urlaubstage) { settings.urlaubstage = it }
        text(R.id.input_verbleibend) { settings.verbleibend = it }
        // Rates are parsed as they are read. An invalid entry becomes NaN and shows as an empty
        // field when the page is rebuilt.
        text(R.id.input_spesen_voll) { settings.vollerSpesensatz = number(it) }
        text(R.id.input_spesen_halb) { settings.halberSpesensatz = number(it) }
        text(R.id.input_waehrung) { settings.waehrung = it }
        text(R.id.input_heimatort) { settings.heimatort = it }
        text(R.id.input_uebernachtung) { settings.uebernachtungsort = it }
        text(R.id.input_unternehmen) { settings.unternehmensname = it }
        text(R.id.input_email) { settings.standardEmpfaengerEmail = it }
        text(R.id.input_email_text) { settings.standardEmailText = it }
    }

    // Keeps the keys that the file already holds (e.g. Pausenregelungen) and sets the wizard's.
    private fun saveSettings() {
        val file = File(activity.filesDir, "settings_log.txt")
        val props = Properties()
        // Reading and writing both use UTF-8 readers and writers instead of the Properties stream
        // default. Keys with umlauts such as "Beschäftigungsgrad in %" therefore round-trip.
        if (file.exists()) InputStreamReader(FileInputStream(file), Charsets.UTF_8).use { props.load(it) }
        with(settings) {
            props.setProperty("Token", token)
            props.setProperty("Personalnummer", personalnummer)
            props.setProperty("Name", name)
            props.setProperty("Vorname", vorname)
            props.setProperty("Personalkategorie", personalkategorie)
            props.setProperty("Beschäftigungsgrad in %", beschaeftigungsgrad)
            props.setProperty("Wochenstunden laut Arbeitsvertrag", wochenstunden)
            props.setProperty("Urlaubstage pro Jahr", urlaubstage)
            props.setProperty("davon verbleibend", verbleibend)
            props.setProperty("Standard-Empfänger-Email", standardEmpfaengerEmail)
            props.setProperty("Standard-Email-Text", standardEmailText)
            props.setProperty("Waehrung", waehrung)
            // Floats are written with toString, so a typed "28,5" is stored as "28.5".
            props.setProperty("HalberSpesensatz", halberSpesensatz.toString())
            props.setProperty("VollerSpesensatz", vollerSpesensatz.toString())
            props.setProperty("Heimatort", heimatort)
            props.setProperty("StandardUebernachtungsort", uebernachtungsort)
            props.setProperty("Unternehmensname", unternehmensname)
        }
        // Opened without append, so the merged properties replace the file's whole content.
        FileOutputStream(file, false).use { fos ->
            OutputStreamWriter(fos, Charsets.UTF_8).use { writer -> props.store(writer, null) }
        }
        dialog.dismiss()
        toast("Einstellungen gespeichert")
        // Runs after the dialog has closed and gets the same settings object the steps filled.
        onFinished(settings)
    }

    private fun startQrScan() {
        // Restricts scanning to QR codes with the beep off and uses WizardQrScannerActivity as the
        // capture screen. The scanning library's ScanOptions builds the intent.
        val intent = ScanOptions()
            .setCaptureActivity(WizardQrScannerActivity::class.java)
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt("QR-Code Ihres Arbeitgebers scannen")
            .setBeepEnabled(false)
            .createScanIntent(activity)
        activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_WIZARD_QR)
    }

    private fun toast(message: String) = Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

    /**
     * The title comes first, then the given views, stacked vertically. On the QR page the scan
     * button is the last child.
     */
    private fun page(title: String, vararg views: View): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(activity).apply { text = title; textSize = 16f })
        views.forEach { addView(it) }
    }

    /**
     * The id lets collectInputs find the field again. The current settings value is filled in so a
     * returning user sees what was entered.
     */
    private fun input(id: Int, hint: String, value: String, type: Int = InputType.TYPE_CLASS_TEXT) =
        EditText(activity).apply {
            this.id = id
            this.hint = hint
            inputType = type
            setText(value)
        }

    /**
     * NaN shows as an empty field instead of the text "NaN".
     */
    private fun decimal(value: Float) = if (value.isNaN()) "" else value.toString()

    /**
     * Gives a decimal keyboard for hours and rates; whole-number steps use TYPE_CLASS_NUMBER
     * alone.
     */
    private val numberType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

    internal fun stepScanQrCode(): View = page(
        "Scannen Sie den QR-Code, den Sie von Ihrem Arbeitgeber erhalten haben.",
        ImageView(activity).apply { setImageResource(R.drawable.qrletter) },
        TextView(activity).apply {
            // Whether a code was scanned is judged by the token alone.
            text = if (settings.token.isEmpty()) "Noch kein QR-Code gescannt."
            else "QR-Code erkannt – Personalnummer ${settings.personalnummer}"
        },
        Button(activity).apply { text = "QR-Code scannen"; setOnClickListener { startQrScan() } }
    )

    internal fun stepNameVorname(): View = page(
        "Wie heißen Sie?",
        input(R.id.input_vorname, "Vorname", settings.vorname),
        input(R.id.input_name, "Name", settings.name)
    )

    internal fun stepPersonalkategorie(): View = page(
        "Personalkategorie",
        input(R.id.input_personalkategorie, "z. B. Angestellter", settings.personalkategorie)
    )

    internal fun stepBeschaeftigungsgrad(): View = page(
        "Beschäftigungsgrad in %",
        input(R.id.input_beschaeftigungsgrad, "100", settings.beschaeftigungsgrad, InputType.TYPE_CLASS_NUMBER)
    )

    internal fun stepWochenstunden(): View = page(
        "Wochenstunden laut Arbeitsvertrag",
        input(R.id.input_wochenstunden, "40", settings.wochenstunden, numberType)
    )

    internal fun stepUrlaubstage(): View = page(
        "Urlaubstage pro Jahr",
        input(R.id.input_urlaubstage, "25", settings.urlaubstage, InputType.TYPE_CLASS_NUMBER)
    )

    internal fun stepVerbleibenderUrlaub(): View = page(
        "Davon verbleibende Urlaubstage",
        input(R.id.input_verbleibend, "25", settings.verbleibend, InputType.TYPE_CLASS_NUMBER)
    )

    internal fun stepSpesen(): View = page(
        "Spesensätze",
        input(R.id.input_spesen_voll, "Voller Spesensatz", decimal(settings.vollerSpesensatz), numberType),
        input(R.id.input_spesen_halb, "Halber Spesensatz", decimal(settings.halberSpesensatz), numberType),
        input(R.id.input_waehrung, "Währung", settings.waehrung)
    )

    internal fun stepOrte(): View = page(
        "Orte",
        input(R.id.input_heimatort, "Heimatort", settings.heimatort),
        input(R.id.input_uebernachtung, "Standard-Übernachtungsort", settings.uebernachtungsort)
    )

    internal fun stepUnternehmensname(): View = page(
        "Unternehmen",
        input(R.id.input_unternehmen, "Unternehmensname", settings.unternehmensname)
    )

    internal fun stepEmail(): View = page(
        "Standard-E-Mail für Berichte",
        input(R.id.input_email, "Empfänger-E-Mail", settings.standardEmpfaengerEmail,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        input(R.id.input_email_text, "E-Mail-Text", settings.standardEmailText,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    )

    internal fun stepFertig(): View = page(
        "Fertig! Mit „Fertig“ werden die Einstellungen gespeichert.",
        TextView(activity).apply {
            // Shows the raw strings from settings. Empty fields appear as blanks, since checking
            // happens only when Fertig is pressed.
            text = "${settings.vorname} ${settings.name}, Personalnummer ${settings.personalnummer}\n" +
                "${settings.personalkategorie}, ${settings.beschaeftigungsgrad} %, ${settings.wochenstunden} Std./Woche\n" +
                "Urlaub: ${settings.verbleibend} von ${settings.urlaubstage} Tagen"
        }
    )
}
