/*
 * Edits personal, travel-cost, e-mail, plausibility, pause-rule and reminder settings on one
 * screen, and keeps them in two stores. Text values go to settings_log.txt, a java.util.Properties
 * file in UTF-8 under filesDir; switch flags, lock state and reminder times go to the
 * "AppSettings" SharedPreferences. On view creation the fragment wires listeners, then
 * loadSettings reads the file on the IO dispatcher and fills gaps from SharedPreferences or fixed
 * defaults. applySettingsToUI then pushes the merged map into the main binding and the three
 * included-layout bindings. Switch changes are stored at once, while text fields and pause rules
 * reach the file only when Save runs saveSettings, which then re-arms the weekly reminders.
 */
package com.example.trackitall.ui.settings

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.trackitall.R
import com.example.trackitall.databinding.FragmentSettingsBinding
import com.example.trackitall.databinding.LayoutEmailSettingsBinding
import com.example.trackitall.databinding.LayoutPlausibilitySettingsBinding
import com.example.trackitall.databinding.LayoutReisekostenSettingsBinding
import com.example.trackitall.util.ReminderReceiver
import com.example.trackitall.util.scheduleAlarm

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.StringReader
import java.util.Calendar
import java.util.Properties

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Coroutines launched in lifecycleScope resume on the main thread and read binding, so binding
 * must still be set when they resume.
 */
class SettingsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so reading binding outside that window
     * fails at the !! with a NullPointerException.
     */
    private var _binding: FragmentSettingsBinding? = null
    val binding get() = _binding!!
    /**
     * Binding of the travel-cost block included under R.id.includeReisekosten; it is assigned in
     * onCreateView, so any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var reisekostenBinding: LayoutReisekostenSettingsBinding
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * The adapter gets this same list instance in setupPauseRulesRecyclerView, so every add,
     * remove or clear here must be followed by the matching notify call on pauseRulesAdapter.
     * Entries are display strings such as "6 Std. = 0.5 h Pause" and are saved joined with ";".
     */
    private val pauseRulesList = mutableListOf<String>()  // Liste für Pausenregelungen
    /**
     * Created only in setupPauseRulesRecyclerView during onViewCreated; applySettingsToUI and the
     * UI block in loadSettings both call notifyDataSetChanged on it, so they must run after that
     * setup.
     */
    private lateinit var pauseRulesAdapter: PauseRulesAdapter
    lateinit var emailBinding: LayoutEmailSettingsBinding  // Einbindung von layout_email_settings.xml
    /**
     * Binding for the included block holding the daily and weekly hour limits; its header toggles
     * layoutPlausibilityRulesContent.
     */
    private lateinit var plausibilityBinding: LayoutPlausibilitySettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        val root = binding.root

        // Every method here that needs stored settings opens this same "AppSettings" file, several
        // through a local copy; getSharedPreferences hands back one shared instance per name, so a
        // write through one handle is seen by all.
        sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

        // Eingebundene Layouts an ihre Bindings koppeln
        emailBinding = LayoutEmailSettingsBinding.bind(binding.root.findViewById<View>(R.id.includeEmail))
        // findViewById on an include id returns the included layout's root view, which bind()
        // wraps in the generated binding class.
        reisekostenBinding = LayoutReisekostenSettingsBinding.bind(binding.root.findViewById<View>(R.id.includeReisekosten))
        plausibilityBinding = LayoutPlausibilitySettingsBinding.bind(binding.root.findViewById<View>(R.id.includePlausibilitySettings))

        // Initial switch states come straight from SharedPreferences; applySettingsToUI later
        // overwrites them with the values loadSettings returns, which for these flags come from
        // the same preferences.
        binding.switchNoBreakDeduction.isChecked = sharedPreferences.getBoolean("NoBreakDeduction", false)
        binding.switchShowPause.isChecked = sharedPreferences.getBoolean("ShowPauseInReport", false)
        // Applies the enable, alpha and strike-through state for the stored deduction flag before
        // any switch listener exists, so this first pass writes nothing back to preferences.
        updatePauseSettings(binding.switchNoBreakDeduction.isChecked)

        // onViewCreated later replaces this listener with the one under "SWITCHES BEHANDELN",
        // because a switch keeps only its last OnCheckedChangeListener. Until then, this one
        // stores the flag and, when the no-deduction switch is turned on, stores false for the two
        // report flags.
        binding.switchNoBreakDeduction.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("NoBreakDeduction", isChecked).apply()
            updatePauseSettings(isChecked)
            if (isChecked) {
                binding.switchShowPause.isChecked = false
                sharedPreferences.edit()
                    .putBoolean("ShowPauseInReport", false)
                    .putBoolean("UseActualEndTime", false)
                    .apply()
            }
        }

        return root
    }

    /**
     * Copies a settings map into every field of the four bindings, using the key names that
     * loadSettings and saveSettings use. A missing text key shows as an empty string. A missing
     * flag falls back to false, except UseActualEndTime, which falls back to true. onViewCreated
     * calls it on the main thread once loadSettings has returned, and it ends with
     * updatePauseSettings so enable states match the switches it just set.
     */
    fun applySettingsToUI(map: Map<String, String>) {
        // === Personendaten ===
        binding.editTextName.setText(map["Name"].orEmpty())
        binding.editTextVorname.setText(map["Vorname"].orEmpty())
        binding.editTextPersonalkategorie.setText(map["Personalkategorie"].orEmpty())
        binding.editTextBeschaeftigungsgrad.setText(map["Beschäftigungsgrad in %"].orEmpty())
        binding.editTextWochenstunden.setText(map["Wochenstunden laut Arbeitsvertrag"].orEmpty())
        binding.editTextUrlaubstage.setText(map["Urlaubstage pro Jahr"].orEmpty())
        binding.editTextVerbleibendeUrlaubstage.setText(map["davon verbleibend"].orEmpty())

        // === Reisekostendaten ===
        reisekostenBinding.editTextHeimatort.setText(map["Heimatort"].orEmpty())
        reisekostenBinding.editTextUebernachtungsort.setText(map["StandardUebernachtungsort"].orEmpty())
        reisekostenBinding.editTextUnternehmensname.setText(map["Unternehmensname"].orEmpty())
        reisekostenBinding.editTextHalberSpesensatz.setText(map["HalberSpesensatz"].orEmpty())
        reisekostenBinding.editTextVollerSpesensatz.setText(map["VollerSpesensatz"].orEmpty())
        reisekostenBinding.editTextWaehrung.setText(map["Waehrung"].orEmpty())

        // === E-Mail-Einstellungen ===
        emailBinding.editTextStandardEmail.setText(map["Standard-Empfänger-Email"].orEmpty())
        val raw = map["Standard-Email-Text"].orEmpty()
        val fixed = unescapeJavaUnicode(raw)
        emailBinding.editTextStandardEmailText.setText(fixed)

        // === Sonstiges ===
        plausibilityBinding.editTextMaxDailyHours.setText(map["maxDailyHours"].orEmpty())
        plausibilityBinding.editTextMaxWeeklyHours.setText(map["maxWeeklyHours"].orEmpty())

        // === Pausenregelungen (Liste) ===
        pauseRulesList.clear()
        // The stored rules are one string split on ";". For example, "6 Std. = 0.5h Pause;9 Std. =
        // 0.75h Pause" yields two rules and an absent key yields none. Blank pieces from ";;" or a
        // trailing ";" are dropped.
        pauseRulesList.addAll(map["Pausenregelungen"]?.split(";")?.filter { it.isNotBlank() } ?: emptyList())
        // Clearing and refilling the list the adapter holds needs a full refresh, since any row
        // may have changed.
        pauseRulesAdapter.notifyDataSetChanged()

        // === Schalter / Flags ===
        binding.switchManualPause.isChecked = map["ManualPauseEnabled"]?.toBoolean() ?: false
        // If this turns the no-deduction switch on, its listener also turns manual pause,
        // show-pause and actual-end-time off and stores false for each. The next two lines then
        // re-apply the map values to show-pause and actual-end-time.
        binding.switchNoBreakDeduction.isChecked = map["NoBreakDeduction"]?.toBoolean() ?: false
        binding.switchShowPause.isChecked = map["ShowPauseInReport"]?.toBoolean() ?: false
        binding.switchActualEndTime.isChecked = map["UseActualEndTime"]?.toBoolean() ?: true

        // UI-Logik aktualisieren nach dem Setzen
        updatePauseSettings(binding.switchNoBreakDeduction.isChecked)
    }

    /**
     * Returns the stored e-mail text, or "" when the file is absent, the key is missing or reading
     * throws. It does no view work, so onViewCreated can run it on the IO dispatcher.
     */
    private fun loadEmailTextFromLog(): String {
        val file = File(requireContext().filesDir, "settings_log.txt")
        if (!file.exists()) return ""

        return try {
            // Read as saveSettings writes it: java.util.Properties in UTF-8, escapes decoded.
            val props = Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
            props.getProperty("Standard-Email-Text") ?: ""
        } catch (e: Exception) {
            Log.e("SettingsFragment", "Fehler beim Einlesen der settings_log.txt", e)
            ""
        }
    }

    /**
     * Derives the enabled state, alpha and strike-through of the pause controls from two inputs:
     * the no-deduction flag passed in and the current manual-pause switch. Example: with
     * no-deduction false and manual pause on, show-pause, manual-pause, both pickers and the add
     * button stay usable, but the actual-end-time option is disabled and struck through. Because
     * it can re-enable controls, it ends by re-applying the lock when SettingsLocked is set.
     */
    private fun updatePauseSettings(noBreakDeduction: Boolean) {
        val manualEnabled = binding.switchManualPause.isChecked
        // Either condition disables the end-time option, so the option can be chosen only when
        // pauses are deducted automatically and not entered by hand.
        val disableActualEndTime = noBreakDeduction || manualEnabled

        // Switches aktivieren/deaktivieren & UI anpassen
        binding.switchShowPause.isEnabled = !noBreakDeduction
        binding.switchManualPause.isEnabled = !noBreakDeduction
        binding.switchManualPause.alpha = if (noBreakDeduction) 0.5f else 1.0f

        binding.switchActualEndTime.isEnabled = !disableActualEndTime
        binding.switchActualEndTime.alpha = if (!disableActualEndTime) 1.0f else 0.5f

        // Pickers & Buttons
        binding.numberPickerPauseHours.isEnabled = !noBreakDeduction
        binding.numberPickerWorkHours.isEnabled = !noBreakDeduction
        binding.buttonAddPauseRule.isEnabled = !noBreakDeduction
        binding.recyclerViewPauseRules.isEnabled = !noBreakDeduction
        binding.buttonAddPauseRule.alpha = if (noBreakDeduction) 0.5f else 1.0f

        // Texte durchstreichen
        val strikeFlag = Paint.STRIKE_THRU_TEXT_FLAG
        // OR-ing or AND-ing with the inverse toggles only the strike bit, so any other paint flags
        // on the label, such as anti-aliasing, stay as they were.
        binding.textViewPauseRulesHeader.paintFlags =
            if (noBreakDeduction) binding.textViewPauseRulesHeader.paintFlags or strikeFlag
            else binding.textViewPauseRulesHeader.paintFlags and strikeFlag.inv()

        binding.textViewPausenzeitenanzeigen.paintFlags =
            if (noBreakDeduction) binding.textViewPausenzeitenanzeigen.paintFlags or strikeFlag
            else binding.textViewPausenzeitenanzeigen.paintFlags and strikeFlag.inv()

        binding.textViewPausenVonEndeAbziehen.paintFlags =
            if (disableActualEndTime) binding.textViewPausenVonEndeAbziehen.paintFlags or strikeFlag
            else binding.textViewPausenVonEndeAbziehen.paintFlags and strikeFlag.inv()

        binding.textViewManualPause.paintFlags =
            if (noBreakDeduction) binding.textViewManualPause.paintFlags or strikeFlag
            else binding.textViewManualPause.paintFlags and strikeFlag.inv()
        // Has to stay the last step; run earlier, the lines above would enable controls again on a
        // locked screen.
        if (sharedPreferences.getBoolean("SettingsLocked", false)) lockOrUnlockUI(true)
    }


    /**
     * Removes the listeners of the show-pause and actual-end-time switches and disables both. It
     * also greys out the pause-rule and plausibility headers and makes them non-clickable.
     * onViewCreated calls it when the stored lock flag is set.
     */
    private fun disableManualChanges() {
        binding.switchShowPause.setOnCheckedChangeListener(null)
        binding.switchActualEndTime.setOnCheckedChangeListener(null)
        binding.switchShowPause.isEnabled = false
        binding.switchActualEndTime.isEnabled = false
        binding.textViewPauseRulesHeader.isClickable = false
        binding.textViewPauseRulesHeader.alpha = 0.5f
        plausibilityBinding.textViewPlausibilityHeader.isClickable = false
        plausibilityBinding.textViewPlausibilityHeader.alpha = 0.5f
    }

    /**
     * Trims the input and stores it under SettingsPassword together with SettingsLocked=true, so "
     * abcd " counts as four characters. A too-short or mismatching entry only shows a toast and
     * returns from the click handler. The AlertDialog still closes on the button press, so the
     * user has to open the dialog again.
     */
    private fun lockSettingsWithPassword(sharedPreferences: SharedPreferences) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_set_password, null)
        val editTextPassword = dialogView.findViewById<EditText>(R.id.editPassword1)
        val editTextConfirmPassword = dialogView.findViewById<EditText>(R.id.editPassword2)

        AlertDialog.Builder(requireContext())
            .setTitle("Passwort festlegen")
            .setMessage("Bitte geben Sie ein sicheres Passwort ein und bestätigen Sie es.")
            .setView(dialogView)
            .setPositiveButton("Speichern") { _, _ ->
                val password = editTextPassword.text.toString().trim()
                val confirmPassword = editTextConfirmPassword.text.toString().trim()

                // The length check runs before the match check, so a short pair such as "ab" and
                // "xy" reports only the length error.
                if (password.length < 4) {
                    Toast.makeText(requireContext(), "Passwort muss mindestens 4 Zeichen lang sein!", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                if (password != confirmPassword) {
                    Toast.makeText(requireContext(), "Passwörter stimmen nicht überein!", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                // Passwort speichern
                sharedPreferences.edit()
                    .putString("SettingsPassword", password)
                    .putBoolean("SettingsLocked", true)
                    .apply()

                // Applies the lock to the views right away; onViewCreated reads SettingsLocked
                // from preferences, so the lock also holds after the view is recreated.
                updateSettingsLockUI(true)
                Toast.makeText(requireContext(), "Einstellungen gesperrt", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    /**
     * With no stored password, or an empty one, the lock is lifted without a prompt. Otherwise the
     * trimmed entry must equal the stored string exactly. On success the password is deleted, so
     * the next lock asks for a new one; a wrong entry only shows a toast and leaves SettingsLocked
     * true.
     */
    private fun unlockSettingsWithPassword(sharedPreferences: SharedPreferences) {
        val savedPassword = sharedPreferences.getString("SettingsPassword", null)
        if (savedPassword.isNullOrEmpty()) {
            sharedPreferences.edit().putBoolean("SettingsLocked", false).apply()
            updateSettingsLockUI(false)
            return
        }

        // The password variation masks the typed characters in this field, which the unlock dialog
        // shows as its whole content.
        val passwordInput = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Passwort eingeben")
            .setMessage("Bitte geben Sie Ihr Passwort ein, um die Einstellungen zu entsperren.")
            .setView(passwordInput)
            .setPositiveButton("Entsperren") { _, _ ->
                val enteredPassword = passwordInput.text.toString().trim()

                if (enteredPassword == savedPassword) {
                    sharedPreferences.edit()
                        .remove("SettingsPassword")
                        .putBoolean("SettingsLocked", false)
                        .apply()
                    updateSettingsLockUI(false)
                    Toast.makeText(requireContext(), "Einstellungen entsperrt", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "Falsches Passwort!", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    /**
     * Only the label text changes here; the click handler in onViewCreated chooses between lock
     * and unlock by reading SettingsLocked from preferences, not this text.
     */
    private fun updateSettingsLockUI(isLocked: Boolean) {
        binding.textViewLockSettings.text = if (isLocked) "Einstellungen entsperren" else "Einstellungen sperren"
        lockOrUnlockUI(isLocked)
    }

    /**
     * Sets the enabled state of the inputs across all four bindings from one flag, then installs
     * touch blockers and alpha on the switches, e-mail and plausibility fields, the add button and
     * the section headers. updateSettingsLockUI calls it on lock changes, and updatePauseSettings
     * calls it to re-apply a lock after recomputing the pause controls.
     */
    private fun lockOrUnlockUI(isLocked: Boolean) {
        // Grundlegende Eingabefelder sperren/entsperren
        binding.editTextName.isEnabled = !isLocked
        binding.editTextVorname.isEnabled = !isLocked
        binding.editTextPersonalkategorie.isEnabled = !isLocked
        binding.editTextBeschaeftigungsgrad.isEnabled = !isLocked
        binding.editTextWochenstunden.isEnabled = !isLocked
        binding.editTextUrlaubstage.isEnabled = !isLocked
        binding.editTextVerbleibendeUrlaubstage.isEnabled = !isLocked
        binding.textViewPausenVonEndeAbziehen.isEnabled = !isLocked
        binding.textViewPausenzeitenanzeigen.isEnabled = !isLocked

        // Schalter & Pausen-Regeln
        binding.switchNoBreakDeduction.isEnabled = !isLocked
        binding.switchShowPause.isEnabled = !isLocked
        binding.switchActualEndTime.isEnabled = !isLocked
        binding.switchManualPause.isEnabled = !isLocked
        emailBinding.editTextStandardEmail.isEnabled = !isLocked
        emailBinding.editTextStandardEmailText.isEnabled = !isLocked
        plausibilityBinding.editTextMaxDailyHours.isEnabled = !isLocked
        plausibilityBinding.editTextMaxWeeklyHours.isEnabled = !isLocked
        binding.buttonAddPauseRule.isEnabled = !isLocked

        // Button "Zurücksetzen" ebenfalls sperren/entsperren mit Alpha
        binding.textResetSettings.isEnabled = !isLocked
        binding.textResetSettings.alpha = if (isLocked) 0.5f else 1.0f
        binding.WochenstText.isEnabled = !isLocked
        binding.Urlaubstagetext.isEnabled = !isLocked
        binding.verbleibText.isEnabled = !isLocked

        // Header der Abschnitte sperren/entsperren
        plausibilityBinding.textViewPlausibilityHeader.isClickable = !isLocked
        binding.textViewPauseRulesHeader.isClickable = !isLocked
        reisekostenBinding.headerReisekosten.isClickable = !isLocked
        reisekostenBinding.editTextUnternehmensname.isEnabled = !isLocked
        reisekostenBinding.editTextVollerSpesensatz.isEnabled = !isLocked
        reisekostenBinding.editTextHalberSpesensatz.isEnabled = !isLocked
        reisekostenBinding.editTextWaehrung.isEnabled = !isLocked
        reisekostenBinding.editTextHeimatort.isEnabled = !isLocked
        reisekostenBinding.editTextUebernachtungsort.isEnabled = !isLocked

        // E-MAIL einstellungen
        emailBinding.headerEmail.isClickable = !isLocked

        // Touch blockieren statt setEnabled
        applyTouchBlocker(isLocked,
            binding.switchShowPause,
            binding.switchActualEndTime,
            emailBinding.editTextStandardEmail,
            emailBinding.editTextStandardEmailText,
            plausibilityBinding.editTextMaxDailyHours,
            plausibilityBinding.editTextMaxWeeklyHours,
            binding.buttonAddPauseRule,
            plausibilityBinding.textViewPlausibilityHeader,
            binding.textViewPauseRulesHeader,
            reisekostenBinding.headerReisekosten,
            emailBinding.headerEmail
        )

        // Visuelle Deaktivierung mit Alpha
        val disabledAlpha = if (!isLocked) 1.0f else 0.5f
        binding.switchShowPause.alpha = disabledAlpha
        binding.switchActualEndTime.alpha = disabledAlpha
        emailBinding.editTextStandardEmail.alpha = disabledAlpha
        emailBinding.editTextStandardEmailText.alpha = disabledAlpha
        plausibilityBinding.editTextMaxDailyHours.alpha = disabledAlpha
        plausibilityBinding.editTextMaxWeeklyHours.alpha = disabledAlpha
        binding.buttonAddPauseRule.alpha = disabledAlpha
        plausibilityBinding.textViewPlausibilityHeader.alpha = disabledAlpha
        binding.textViewPauseRulesHeader.alpha = disabledAlpha

        reisekostenBinding.headerReisekosten.alpha = disabledAlpha

        emailBinding.headerEmail.alpha = disabledAlpha
    }

    /**
     * Builds one listener for the given state and installs it on every view passed, replacing any
     * touch listener the view had. It also sets enabled and alpha, so each view ends up matching
     * the lock state.
     */
    private fun applyTouchBlocker(isLocked: Boolean, vararg views: View) {
        val touchBlocker = createTouchBlocker(isLocked)

        for (view in views) {
            view.setOnTouchListener(touchBlocker)
            view.isEnabled = !isLocked
            view.alpha = if (isLocked) 0.5f else 1.0f
        }
    }

    /**
     * While locked, every event is consumed, so no click handler runs and no switch toggles. When
     * unlocked, events pass through untouched.
     */
    private fun createTouchBlocker(isLocked: Boolean): android.view.View.OnTouchListener {
        return android.view.View.OnTouchListener { _, _ ->
            if (isLocked) {
                // Blockiert alle Events, auch den Klick beim Loslassen
                true
            } else {
                // Wenn nicht gesperrt → wie Standard behandeln (keine Interferenz)
                false
            }
        }
    }

    /**
     * Uses the AppCompat AlertDialog, while the lock, debug, reset and loading dialogs use
     * android.app.AlertDialog; OK only dismisses.
     */
    private fun showInfoDialog(title: String, message: String) {
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * The work-hour picker runs from 1 to 24. The pause picker stores an index 0..3 and shows the
     * matching label, so index 1 shows "30 Min" and stands for 0.5 hours. addPauseRule keeps its
     * own list of the hour values, so any change to the picker entries must be made in both
     * places.
     */
    private fun setupNumberPickers() {
        // Setze die Stunden-Picker für Arbeitszeit
        binding.numberPickerWorkHours.minValue = 1
        binding.numberPickerWorkHours.maxValue = 24

        // Anzeige als Minuten-Text
        val formattedPauseValues = arrayOf(
            "15 Min",
            "30 Min",
            "45 Min",
            "60 Min"
        )

        val numericPauseValues = arrayOf(
            0.25,   // 15 Min
            0.5,    // 30 Min
            0.75,   // 45 Min
            1.0     // 60 Min
        )

        // Sicherstellen, dass die Arrays gleich groß sind
        if (formattedPauseValues.size != numericPauseValues.size) {
            Log.e("SettingsFragment", "Mismatch in pause picker arrays!")
            return
        }

        // Setze die Pausendauer anzeigen
        binding.numberPickerPauseHours.minValue = 0
        // NumberPicker shows displayedValues[value - minValue] and needs at least maxValue -
        // minValue + 1 labels; deriving maxValue from the array size keeps that true.
        binding.numberPickerPauseHours.maxValue = formattedPauseValues.size - 1
        binding.numberPickerPauseHours.displayedValues = formattedPauseValues

        // Listener, um auf den numerischen Wert zugreifen zu können:
        binding.numberPickerPauseHours.setOnValueChangedListener { _, _, newVal ->
            val selectedPauseHours = numericPauseValues[newVal]
            // Only logs the chosen hours; addPauseRule reads the picker index itself when a rule
            // is added.
            Log.d("Settings", "Ausgewählte Pause: $selectedPauseHours Stunden")
        }
    }

    // RecyclerView Setup für Pausenregelungen
    private fun setupPauseRulesRecyclerView() {
        // Passes pauseRulesList itself to the adapter; the callback's position is forwarded to
        // removePauseRule.
        pauseRulesAdapter = PauseRulesAdapter(pauseRulesList) { position -> removePauseRule(position) }
        binding.recyclerViewPauseRules.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerViewPauseRules.adapter = pauseRulesAdapter
    }

    // Methode zum Hinzufügen einer neuen Pausenregel
    private fun addPauseRule() {
        // Example: the work picker at 6 and the pause picker at index 1 give "6 Std. = 0.5 h
        // Pause".
        val workHours = binding.numberPickerWorkHours.value

        // Die exakten Stundenwerte, die gespeichert werden sollen
        val pauseDecimalValues = listOf(0.25, 0.5, 0.75, 1.0)  // 15 Min = 0.25, 30 Min = 0.5, usw.

        // Aktueller ausgewählter Pausen-Wert; ohne gültige Auswahl wird nichts hinzugefügt
        val selectedPauseValue = pauseDecimalValues.getOrNull(binding.numberPickerPauseHours.value) ?: return

        // Speichern der Regel im gewünschten Format
        val pauseRule = "$workHours Std. = $selectedPauseValue h Pause"

        // The duplicate check compares whole strings, so this rule and the default "6 Std. = 0.5h
        // Pause" from loadSettings count as different because of the space before "h", and both
        // can stay in the list.
        if (!pauseRulesList.contains(pauseRule)) {
            pauseRulesList.add(pauseRule)
            // New rules are always appended, so the inserted row is at size - 1.
            pauseRulesAdapter.notifyItemInserted(pauseRulesList.size - 1)
        } else {
            Toast.makeText(requireContext(), "Diese Regel existiert bereits", Toast.LENGTH_SHORT).show()
        }
    }

    // Methode zum Entfernen einer Pausenregel
    private fun removePauseRule(position: Int) {
        // Stale positions from the adapter callback are ignored instead of throwing, and a locked
        // screen keeps its rules.
        if (position in pauseRulesList.indices && !sharedPreferences.getBoolean("SettingsLocked", false)) {
            // removeAt shifts later rules down by one; notifyItemRemoved lets the adapter update
            // those rows.
            pauseRulesList.removeAt(position)
            pauseRulesAdapter.notifyItemRemoved(position)
        }
    }

    /**
     * Wires the screen in a fixed order: e-mail prefetch, reminder fields, menu, lock state, click
     * handlers, the pause-rule adapter, then the asynchronous load, the pickers and finally the
     * switch listeners. The load resumes only after this method has returned, so its switch
     * assignments already fire the listeners set at the end.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills the e-mail body from the file on the IO dispatcher; the settings load further down
        // sets the same field again, so the text left on screen comes from whichever finishes
        // last.
        lifecycleScope.launch(Dispatchers.IO) {
            val raw = loadEmailTextFromLog()
            withContext(Dispatchers.Main) {
                emailBinding.editTextStandardEmailText.setText(raw)
            }
        }

        // Reading contentEmail checks the e-mail binding. If it throws, a toast shows the
        // exception class and the method returns early, skipping every listener and the settings
        // load below.
        try {
            Log.d("DBG", "contentEmail: ${emailBinding.contentEmail}")
        } catch (t: Throwable) {
            Log.e("DBG", "contentEmail fehlt oder emailBinding nicht korrekt!", t)
            Toast.makeText(requireContext(), "contentEmail: ${t::class.simpleName}", Toast.LENGTH_LONG).show()
            return
        }

        // Accordion Erinnerungen auf-/zuklappen
        val reminderHeader = binding.root.findViewById<LinearLayout>(R.id.headerReminder)
        val reminderContent = binding.root.findViewById<LinearLayout>(R.id.layoutReminderContent)
        reminderHeader.setOnClickListener {
            reminderContent.visibility = if (reminderContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        binding.timePickerStart.setIs24HourView(true)
        binding.timePickerEnd.setIs24HourView(true)
        // The two ReminderEnable keys default to true and the weekday keys default to false, which
        // are the same defaults scheduleRemindersIfEnabled uses.
        reminderChecks().forEach { (box, key) -> box.isChecked = sharedPreferences.getBoolean(key, key.startsWith("ReminderEnable")) }
        // 08:00 start and 17:00 end are the defaults here and in scheduleRemindersIfEnabled;
        // saveSettings writes the picker values back.
        binding.timePickerStart.hour = sharedPreferences.getInt("ReminderStartHour", 8)
        binding.timePickerStart.minute = sharedPreferences.getInt("ReminderStartMinute", 0)
        binding.timePickerEnd.hour = sharedPreferences.getInt("ReminderEndHour", 17)
        binding.timePickerEnd.minute = sharedPreferences.getInt("ReminderEndMinute", 0)

        // Menü-Provider hinzufügen
        val menuHost: MenuHost = requireActivity()
        // Clears whatever the activity put in the options menu while this view is at least
        // RESUMED. Because the provider is bound to viewLifecycleOwner, it is removed when the
        // view is destroyed, and returning false leaves item selection to other providers.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menu.clear()
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // SharedPreferences & Sperrstatus
        val sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val isLocked = sharedPreferences.getBoolean("SettingsLocked", false)
        // Applies the stored lock before the section click listeners are set; disableManualChanges
        // adds the extra greying for a locked screen.
        updateSettingsLockUI(isLocked)
        if (isLocked) {
            disableManualChanges()
        }

        // Klick auf den Text, um die Einstellungen zu sperren/entsperren
        binding.textViewLockSettings.setOnClickListener {
            // Reads the lock state at click time, so each click follows the locks and unlocks made
            // through the dialogs.
            val currentLockState = sharedPreferences.getBoolean("SettingsLocked", false)
            if (currentLockState) {
                unlockSettingsWithPassword(sharedPreferences)
            } else {
                lockSettingsWithPassword(sharedPreferences)
            }
        }

        // Klick auf "Einstellungen zurücksetzen"
        binding.textResetSettings.setOnClickListener {
            // Nur ausführen, wenn der TextView enabled ist
            if (binding.textResetSettings.isEnabled) {
                // resetSettingsToDefault asks for confirmation before anything is deleted.
                resetSettingsToDefault()
            }
            // Wenn disabled -> nichts tun (keine Reaktion)
        }

        // Toggles the travel-cost content between VISIBLE and GONE; while locked, the touch
        // blocker on the header stops this click.
        reisekostenBinding.headerReisekosten.setOnClickListener {
            val v = reisekostenBinding.contentReisekosten
            v.visibility = if (v.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // Info-Button -> Einstellungen sperren
        binding.infoSettingsLock.setOnClickListener {
            showInfoDialog(
                "Einstellungen sperren",
                "Sperrt die manuellen Änderungen in den Einstellungen. Berechnungen wie verbleibende Urlaubstage bleiben jedoch weiterhin automatisch aktualisiert."
            )
        }

        // Info-Button -> Pausen manuell erfassen
        binding.infoManualPause.setOnClickListener {
            showInfoDialog(
                "Pausen manuell erfassen",
                "Wenn aktiviert, können Sie die Pausendauer pro Tag manuell eingeben oder anpassen. Die automatische Pausenberechnung wird dabei deaktiviert."
            )
        }

        // Plausibilitätsregeln auf-/zuklappen
        plausibilityBinding.textViewPlausibilityHeader.setOnClickListener {
            val iv = plausibilityBinding.layoutPlausibilityRulesContent
            iv.visibility = if (iv.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // Pausenregeln auf-/zuklappen, solange Pausen abgezogen werden
        binding.textViewPauseRulesHeader.setOnClickListener {
            // While the no-deduction switch is on, a click does nothing and the rules keep their
            // current visibility.
            if (!binding.switchNoBreakDeduction.isChecked) {
                val iv = binding.layoutPauseRules
                iv.visibility = if (iv.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

        // RecyclerView Setup für Pausenregeln
        setupPauseRulesRecyclerView()

        // Lade-Dialog anzeigen
        val loadingDialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_loading)
            .setCancelable(false)
            .create()
        // The text view lives in the layout given to setView, so it is looked up once the dialog
        // shows; the safe call skips it if the id is absent.
        loadingDialog.setOnShowListener {
            val text = loadingDialog.findViewById<TextView>(R.id.loadingDialogText)
            text?.text = "Lade Einstellungen..."
        }
        // The dialog cannot be cancelled, so it stays until the coroutine below dismisses it after
        // applySettingsToUI.
        loadingDialog.show()

        // Asynchrones Laden
        lifecycleScope.launch {
            // lifecycleScope runs on the main thread, so delay(100) suspends without blocking and
            // lets onViewCreated finish, switch listeners included, before the load starts.
            delay(100)
            // loadSettings reads the file on the IO dispatcher and queues its own view update
            // through runOnUiThread; its returned map is then applied again by applySettingsToUI.
            val result = withContext(Dispatchers.IO) {
                loadSettings()
            }

            withContext(Dispatchers.Main) {
                applySettingsToUI(result)
                loadingDialog.dismiss()
            }
        }

        // E-Mail-Text soll mehrzeilig & scrollbar sein
        emailBinding.editTextStandardEmailText.apply {
            // maxLines 10 combined with ScrollingMovementMethod lets longer text scroll inside the
            // field; TOP|START gravity keeps the first line at the top-left.
            setSingleLine(false)
            minLines     = 3
            maxLines     = 10
            inputType    = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
            gravity      = android.view.Gravity.TOP or android.view.Gravity.START
            movementMethod = ScrollingMovementMethod.getInstance()
        }

        // NumberPickers für Arbeits- und Pausenzeiten initialisieren
        setupNumberPickers()
        // Re-applies the pause control state for the stored flag; applySettingsToUI repeats this
        // once the load completes.
        val noBreakDeduction = sharedPreferences.getBoolean("NoBreakDeduction", false)
        updatePauseSettings(noBreakDeduction)

        // Info-Buttons
        binding.infoBesch.setOnClickListener {
            showInfoDialog(
                "Beschäftigungsgrad",
                "Diese Eingabe gibt an, zu wieviel Prozent Sie in diesem Monat beim Arbeitgeber beschäftigt sind. Beispiel: 50\u202f% bedeutet, dass Sie zur Monatsmitte begonnen haben. 100\u202f% bedeutet, dass Sie ab Monatsanfang voll beschäftigt waren.\n\nDiese Angabe ist wichtig für die korrekte Berechnung der Soll-Stunden im Monat."
            )
        }

        reisekostenBinding.infoReisekosten.setOnClickListener {
            showInfoDialog(
                "Reisekosten-Einstellungen",
                "Hier können Sie alle relevanten Angaben für die spätere Reisekostenabrechnung machen, z.\u202fB. Firmenname, Spesensätze, Währung sowie den Standard-Übernachtungs- und Heimatort."
            )
        }

        emailBinding.infoEmail.setOnClickListener {
            showInfoDialog(
                "E-Mail-Einstellungen",
                "Hier können Sie Standard-Einträge für den Versand von Berichten hinterlegen. Zum Beispiel eine feste Empfänger-Adresse und ein Standardtext, die automatisch bei jedem Versand vorgeschlagen werden."
            )
        }

        binding.infoKeinePause.setOnClickListener {
            showInfoDialog(
                "Keine Pause von Arbeitszeit abziehen",
                "Wenn aktiviert, wird keine Pause automatisch von der Arbeitszeit abgezogen – auch dann nicht, wenn laut Pausenregelung eigentlich eine Pause vorgesehen wäre."
            )
        }

        binding.Pausenzeitenanzeigen.setOnClickListener {
            showInfoDialog(
                "Pausenzeiten im Bericht anzeigen",
                "Wenn aktiviert, wird die tatsächliche Pausenzeit jedes Arbeitstags im Bericht in einer separaten Spalte angezeigt."
            )
        }

        plausibilityBinding.infoPlausibility.setOnClickListener {
            showInfoDialog(
                "Plausibilitätsprüfung",
                "Hier können Sie einstellen, bei welchen Grenzwerten (z.\u202fB. Tages- oder Wochenarbeitszeit) vor dem Exportieren von Berichten ein Hinweis angezeigt wird, wenn diese überschritten wurden."
            )
        }

        binding.infoAppzur.setOnClickListener {
            showInfoDialog(
                "App zurücksetzen",
                "Hier können Sie die gesamte App auf Werkseinstellungen zurücksetzen. Dabei werden alle gespeicherten Einstellungen, Berichte und Daten gelöscht."
            )
        }

        binding.infoActualEndTime.setOnClickListener {
            showInfoDialog(
                "Abzug der Pause vom Arbeitszeit-Ende",
                "Diese Einstellung beeinflusst nur die Darstellung im Bericht, nicht die Gesamtstunden.\nWenn aktiviert, wird die Pause vom Arbeitszeit-Ende abgezogen.\nWenn deaktiviert, bleibt das Arbeitszeit-Ende genau so, wie es eingegeben wurde."
            )
        }

        // Replaces the listener set on infoPlausibility a few lines above, since a view keeps one
        // click listener; this shorter text is what the dialog shows.
        plausibilityBinding.infoPlausibility.setOnClickListener {
            showInfoDialog(
                "Plausibilitätsprüfung",
                "Vor dem Erstellen des Arbeitszeitberichts erhalten Sie eine Meldung, wenn die eingestellten Zeiten überschritten werden."
            )
        }

        binding.infoPausenregelungen.setOnClickListener {
            showInfoDialog(
                "Pausenregelungen",
                "Hier können Sie festlegen, wie lange Pausen für bestimmte Arbeitszeiten angesetzt werden. Beispiel: Bei 6 Stunden Arbeit muss eine 30-minütige Pause eingelegt werden."
            )
        }

//============================== SWITCHES BEHANDELN =====================================
        // 1) Listener: Keine Pause von der Arbeitszeit abziehen
        binding.switchNoBreakDeduction.setOnCheckedChangeListener { _, isChecked ->
            // Setting immer erst einmal persistieren
            sharedPreferences.edit().putBoolean("NoBreakDeduction", isChecked).apply()

            // UI zentral anpassen
            updatePauseSettings(isChecked)

            // The handler has already stored the flag and recomputed the controls, and the steps
            // below force the dependent switches off. At the end strikeFlag is assigned as the
            // whole paint-flag value, so those three labels end with only the strike bit or with
            // no flags at all, instead of having just that bit toggled as in updatePauseSettings.
            val strikeFlag = if (isChecked) Paint.STRIKE_THRU_TEXT_FLAG else 0

            if (isChecked) {
                // Manuelle Pausenerfassung ausschalten
                // The manual-pause handler runs for this assignment. Switched off, it leaves
                // NoBreakDeduction as it is, and it keeps handling later toggles.
                binding.switchManualPause.isChecked = false
                sharedPreferences.edit().putBoolean("ManualPauseEnabled", false).apply()
                // abhängige Optionen deaktivieren & in SP persistieren
                binding.switchShowPause.isChecked = false
                // Both assignments fire the show-pause and actual-end-time listeners, which store
                // false; the edit below writes the same values again.
                binding.switchActualEndTime.isChecked = false
                binding.switchShowPause.isEnabled = false
                binding.switchActualEndTime.isEnabled = false
                sharedPreferences.edit()
                    .putBoolean("ShowPauseInReport", false)
                    .putBoolean("UseActualEndTime", false)
                    .apply()

            } else {
                // Optionen wieder freigeben
                binding.switchShowPause.isEnabled = true
                binding.switchActualEndTime.isEnabled = true
            }

            // Labels durchstreichen bzw. zurücksetzen
            binding.textViewPauseRulesHeader.paintFlags = strikeFlag
            binding.textViewPausenzeitenanzeigen.paintFlags = strikeFlag
            binding.textViewPausenVonEndeAbziehen.paintFlags = strikeFlag
        }
        // Stores the flag only; no other control reads this switch when it changes.
        binding.switchActualEndTime.setOnCheckedChangeListener { _, isChecked ->
            // Toggle-Effekt sofort in SharedPreferences schreiben
            sharedPreferences.edit().putBoolean("UseActualEndTime", isChecked).apply()
        }
        binding.switchShowPause.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("ShowPauseInReport", isChecked).apply()
        }
        // Turning on manual pause entry forces the automatic settings off: no-deduction and actual
        // end time become false and the pause-rule list is hidden. Turning it off re-enables the
        // end-time option only when pauses are deducted. Both branches end with
        // updatePauseSettings, so enable, alpha and strike states agree with the final switch
        // positions.
        binding.switchManualPause.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("ManualPauseEnabled", isChecked).apply()

            if (isChecked) {
                // Manuelle Pause schließt "Keine Pause abziehen" aus
                // The no-break handler runs for this assignment. Switched off, it writes no
                // dependent flags, and it keeps handling later toggles.
                binding.switchNoBreakDeduction.isChecked = false
                sharedPreferences.edit().putBoolean("NoBreakDeduction", false).apply()

                // "Pause vom Arbeitszeit-Ende abziehen" deaktivieren
                binding.switchActualEndTime.setOnCheckedChangeListener(null)
                // With the listener removed just above, this assignment writes nothing; the
                // preference is stored explicitly below.
                binding.switchActualEndTime.isChecked = false
                binding.switchActualEndTime.isEnabled = false
                binding.switchActualEndTime.alpha = 0.5f
                sharedPreferences.edit().putBoolean("UseActualEndTime", false).apply()
                // The re-attached listener has the same body as the one set at switch setup, so
                // later toggles behave as before.
                binding.switchActualEndTime.setOnCheckedChangeListener { _, checked ->
                    sharedPreferences.edit().putBoolean("UseActualEndTime", checked).apply()
                }

                // Label durchstreichen (deaktiviert)
                binding.textViewPausenVonEndeAbziehen.paintFlags =
                    binding.textViewPausenVonEndeAbziehen.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // Automatische Pausenregeln ausblenden
                binding.layoutPauseRules.visibility = View.GONE
            } else {
                // "Pause vom Arbeitszeit-Ende abziehen" nur aktivieren, wenn Pausen abgezogen werden
                val noBreakDeductionOn = binding.switchNoBreakDeduction.isChecked
                // Example: with no-deduction off, the end-time switch is enabled at full alpha and
                // its label is un-struck; with no-deduction on, it stays disabled and struck
                // through.
                binding.switchActualEndTime.isEnabled = !noBreakDeductionOn
                binding.switchActualEndTime.alpha = if (noBreakDeductionOn) 0.5f else 1.0f

                // Label je nach finalem Zustand durchstreichen
                binding.textViewPausenVonEndeAbziehen.paintFlags =
                    if (noBreakDeductionOn)
                        binding.textViewPausenVonEndeAbziehen.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    else
                        binding.textViewPausenVonEndeAbziehen.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

            // Bestehende UI-Abhängigkeiten neu setzen (verhindert Inkonsistenzen)
            updatePauseSettings(binding.switchNoBreakDeduction.isChecked)
        }

        // Sieben Klicks auf "Erweiterte Einstellungen" öffnen den Debug-Dialog
        val advancedSettingsTextView = binding.root.findViewById<TextView>(R.id.textViewAdvancedSettings)
        // Captured by the click listener, so the count survives between clicks but restarts at 0
        // whenever the view is recreated. Seven clicks open the dialog and reset the count, so the
        // fourteenth click opens it again.
        var clickCount = 0

        advancedSettingsTextView.setOnClickListener {
            clickCount++
            if (clickCount >= 7) {
                clickCount = 0
                showDebugPasswordDialog()
            }
        }

        // Button "Speichern"
        binding.buttonSave.setOnClickListener { saveSettings() }

        // Button "Pausenregelung hinzufügen"
        binding.buttonAddPauseRule.setOnClickListener { addPauseRule() }
    }

    /**
     * Pairs each reminder checkbox with its preference key; onViewCreated reads and saveSettings
     * writes through this one list. The weekday keys are the ones scheduleRemindersIfEnabled reads
     * for each Calendar day.
     */
    private fun reminderChecks() = listOf(
        binding.checkMon to "ReminderMon", binding.checkTue to "ReminderTue", binding.checkWed to "ReminderWed",
        binding.checkThu to "ReminderThu", binding.checkFri to "ReminderFri", binding.checkSat to "ReminderSat",
        binding.checkSun to "ReminderSun", binding.checkEnableStart to "ReminderEnableStart",
        binding.checkEnableEnd to "ReminderEnableEnd"
    )

    /**
     * The pattern matches a backslash, "u" and exactly four hex digits in either case, and each
     * match is passed to UnicodeEscapeReplacer; text without such a sequence is returned
     * unchanged.
     */
    private fun unescapeJavaUnicode(input: String): String {
        return Regex("\\\\u([0-9A-Fa-f]{4})").replace(input, UnicodeEscapeReplacer)
    }

    /**
     * Compares the trimmed input with a fixed string in the code. On an exact match it sets
     * DebugLayoutViewerEnabled to true in "AppSettings". Nothing in this class sets it back to
     * false other than the full reset, which clears all preferences.
     */
    private fun showDebugPasswordDialog() {
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Passwort eingeben"
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Debug-Modus")
            .setMessage("Bitte Passwort eingeben, um den PDF-Testmodus freizuschalten.")
            .setView(input)
            .setPositiveButton("Freischalten") { _, _ ->
                val enteredPassword = input.text.toString().trim()
                if (enteredPassword == "DEBUG_PASSWORD_PLACEHOLDER") {
                    requireContext()
                        .getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("DebugLayoutViewerEnabled", true)
                        .apply()
                    Toast.makeText(requireContext(), "Debugmodus freigeschaltet", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), "Falsches Passwort", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    /**
     * Writes two files. umlaut_test.txt gets six fixed words with umlauts, followed by the current
     * e-mail text between BEGIN and END markers, through writeUmlautTestFileJob. settings_log.txt
     * is opened with bufferedWriter, which truncates it, so afterwards it holds only the
     * Standard-Email-Text line until the next save writes the screen's values again.
     */
    private fun writeUmlautTestFile() {
        val testLines = listOf(
            "für",
            "größer",
            "über",
            "Äpfel",
            "Österreich",
            "München"
        )

        // angehängter E-Mail-Text
        val emailText = emailBinding.editTextStandardEmailText.text.toString()
        // Example: the text "Hallo\nGruß" gives the lines "", "=== BEGIN E-Mail-Text ===",
        // "Hallo", "Gruß", "=== END E-Mail-Text ===".
        val block = listOf(
            "",
            "=== BEGIN E-Mail-Text ===",
        ) + emailText.lines() + listOf("=== END E-Mail-Text ===")

        val lines = testLines + block
        val file = File(requireContext().filesDir, "umlaut_test.txt")

        // The two writes run in separate coroutines on the IO dispatcher, so the order in which
        // the two files are finished is not fixed.
        lifecycleScope.launch(Dispatchers.IO) { writeUmlautTestFileJob(file, lines, this@SettingsFragment) }

        // E-Mail-Text zusätzlich als Properties-Zeile in UTF-8 schreiben
        val logFile = File(requireContext().filesDir, "settings_log.txt")
        lifecycleScope.launch(Dispatchers.IO) {
            // Turning each line break into the two characters backslash and n keeps the value on
            // one properties line; Properties.load turns it back into a line break when
            // loadEmailTextFromLog reads it.
            val propertiesLines = listOf(
                "Standard-Email-Text=" + emailText.replace("\n", "\\n")
            )
            logFile.bufferedWriter(Charsets.UTF_8).use { w ->
                for (l in propertiesLines) {
                    w.write(l)
                    w.newLine()
                }
            }
        }
    }

    // Bereinigt Escapes (\\, \n, \uXXXX) in der settings_log.txt und schreibt sie in UTF-8 zurück
    private fun cleanSettingsLogFile() {
        // Because Properties.load has already decoded the file's escapes, the second decoding
        // below only affects values that still contain literal escape text, such as a stored
        // doubled backslash before n, which loads as backslash-n and becomes a real line break
        // here. store then writes a date comment line and escapes line breaks and backslashes
        // again, so the file stays loadable.
        val file = File(requireContext().filesDir, "settings_log.txt")
        if (!file.exists()) return

        val props = Properties()
        FileInputStream(file).use { fis ->
            InputStreamReader(fis, Charsets.UTF_8).use { reader ->
                props.load(reader)
            }
        }

        val cleaned = Properties()
        props.forEach { key, value ->
            if (key is String && value is String) {
                var raw: String = value
                // Order matters: collapsing doubled backslashes first means a value holding two
                // backslashes before u00e4 is reduced to one backslash and is then decoded by the
                // regex below.
                raw = raw.replace("\\\\", "\\")
                raw = raw.replace("\\n", "\n")
                raw = Regex("\\\\u([0-9a-fA-F]{4})").replace(raw) { m ->
                    m.groupValues[1].toInt(16).toChar().toString()
                }
                cleaned.setProperty(key, raw)
            }
        }

        // append=false truncates the file, so it ends up with only the cleaned String pairs.
        FileOutputStream(file, false).use { fos ->
            OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                cleaned.store(writer, null)
            }
        }
    }

    // Lädt die Einstellungen aus der Datei, ergänzt fehlende Werte aus den SharedPreferences
    fun loadSettings(): Map<String, String> {
        // Every key in the file is copied first, including keys the screen has no field for. Each
        // known key is then set to the file value, else the SharedPreferences value, else a fixed
        // default. The four switch flags come only from SharedPreferences, because saveSettings
        // never writes them to the file. It also posts the values into the views itself and
        // returns the map, or whatever the map held when an exception stopped it.
        val file = File(requireContext().filesDir, "settings_log.txt")
        val properties = Properties()
        val settingsMap = LinkedHashMap<String, String>()
        val sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)

        try {
            if (file.exists()) {
                FileInputStream(file).use { fis ->
                    InputStreamReader(fis, Charsets.UTF_8).use { reader ->
                        properties.load(reader)
                        // Values are already unescaped by load; iteration follows the Properties
                        // hashtable order, not the line order in the file.
                        for ((key, value) in properties) {
                            Log.d("DBG", "Key: [$key] - Value: [$value]")
                            settingsMap[key.toString()] = value.toString()
                        }
                    }
                }
                Log.d("SettingsFragment", "\uD83D\uDCE5 Einstellungen aus Datei geladen: $properties")
            }

            // getProperty(key, default) evaluates the preference lookup even when the file has the
            // key. Example: with no file and no stored "Urlaubstage pro Jahr", the value is "30";
            // a file line "Urlaubstage pro Jahr=25" gives "25".
            settingsMap["Name"] = properties.getProperty("Name", sharedPreferences.getString("Name", "") ?: "")
            settingsMap["Vorname"] = properties.getProperty("Vorname", sharedPreferences.getString("Vorname", "") ?: "")
            settingsMap["Personalkategorie"] = properties.getProperty(
                "Personalkategorie", sharedPreferences.getString("Personalkategorie", "Angestellter") ?: ""
            )
            settingsMap["Beschäftigungsgrad in %"] = properties.getProperty(
                "Beschäftigungsgrad in %", sharedPreferences.getString("Beschäftigungsgrad in %", "100") ?: ""
            )
            settingsMap["Wochenstunden laut Arbeitsvertrag"] = properties.getProperty(
                "Wochenstunden laut Arbeitsvertrag",
                sharedPreferences.getString("Wochenstunden laut Arbeitsvertrag", "40") ?: ""
            )
            settingsMap["Urlaubstage pro Jahr"] = properties.getProperty(
                "Urlaubstage pro Jahr", sharedPreferences.getString("Urlaubstage pro Jahr", "30") ?: ""
            )
            settingsMap["davon verbleibend"] = properties.getProperty(
                "davon verbleibend", sharedPreferences.getString("davon verbleibend", "30") ?: ""
            )
            settingsMap["Standard-Empfänger-Email"] = properties.getProperty(
                "Standard-Empfänger-Email", sharedPreferences.getString("Standard-Empfänger-Email", "") ?: ""
            )
            settingsMap["Standard-Email-Text"] = properties.getProperty(
                "Standard-Email-Text", sharedPreferences.getString("Standard-Email-Text", "") ?: ""
            )
            settingsMap["maxDailyHours"] = properties.getProperty(
                "maxDailyHours", sharedPreferences.getString("maxDailyHours", "10") ?: ""
            )
            settingsMap["maxWeeklyHours"] = properties.getProperty(
                "maxWeeklyHours", sharedPreferences.getString("maxWeeklyHours", "45") ?: ""
            )
            // When neither source has rules, two defaults appear: 6 hours with a 0.5 h pause and 9
            // hours with a 0.75 h pause.
            settingsMap["Pausenregelungen"] = properties.getProperty(
                "Pausenregelungen",
                sharedPreferences.getString("Pausenregelungen", "6 Std. = 0.5h Pause;9 Std. = 0.75h Pause") ?: ""
            )
            settingsMap["Waehrung"] = properties.getProperty(
                "Waehrung", sharedPreferences.getString("Waehrung", "EUR") ?: "EUR"
            )
            // The rates are read from preferences as Float, so 14.0f becomes "14.0". A preference
            // stored under this name with another type makes getFloat throw ClassCastException,
            // which the catch below logs before the partly filled map is returned.
            settingsMap["HalberSpesensatz"] = properties.getProperty(
                "HalberSpesensatz", sharedPreferences.getFloat("HalberSpesensatz", 14.0f).toString()
            )
            settingsMap["VollerSpesensatz"] = properties.getProperty(
                "VollerSpesensatz", sharedPreferences.getFloat("VollerSpesensatz", 28.0f).toString()
            )
            settingsMap["Heimatort"] = properties.getProperty(
                "Heimatort", sharedPreferences.getString("Heimatort", "") ?: ""
            )
            settingsMap["StandardUebernachtungsort"] = properties.getProperty(
                "StandardUebernachtungsort", sharedPreferences.getString("StandardUebernachtungsort", "") ?: ""
            )
            settingsMap["Unternehmensname"] = properties.getProperty(
                "Unternehmensname", sharedPreferences.getString("Unternehmensname", "") ?: ""
            )

            // These flags come from preferences only; UseActualEndTime again defaults to true.
            settingsMap["ManualPauseEnabled"] = sharedPreferences.getBoolean("ManualPauseEnabled", false).toString()
            settingsMap["NoBreakDeduction"] = sharedPreferences.getBoolean("NoBreakDeduction", false).toString()
            settingsMap["ShowPauseInReport"] = sharedPreferences.getBoolean("ShowPauseInReport", false).toString()
            settingsMap["UseActualEndTime"] = sharedPreferences.getBoolean("UseActualEndTime", true).toString()

            // The same four values are kept as Booleans for the runOnUiThread block below, which
            // sets the switches without parsing the map.
            val useActualEndTime = sharedPreferences.getBoolean("UseActualEndTime", true)
            val showPauseInReport = sharedPreferences.getBoolean("ShowPauseInReport", false)
            val noBreakDeduction = sharedPreferences.getBoolean("NoBreakDeduction", false)
            val manualPauseEnabled = sharedPreferences.getBoolean("ManualPauseEnabled", false)

            for ((k, v) in settingsMap) {
                Log.d("SETTINGS-UI", "KEY=[$k], VALUE=[$v]")
            }

            // The Runnable is queued to the main thread while this method still runs on the IO
            // dispatcher; applySettingsToUI later writes the same fields again, including the
            // unescaped e-mail text and the flags.
            requireActivity().runOnUiThread {
                binding.editTextName.setText(settingsMap["Name"])
                binding.editTextVorname.setText(settingsMap["Vorname"])
                binding.editTextPersonalkategorie.setText(settingsMap["Personalkategorie"])
                binding.editTextBeschaeftigungsgrad.setText(settingsMap["Beschäftigungsgrad in %"])
                binding.editTextWochenstunden.setText(settingsMap["Wochenstunden laut Arbeitsvertrag"])
                binding.editTextUrlaubstage.setText(settingsMap["Urlaubstage pro Jahr"])
                binding.editTextVerbleibendeUrlaubstage.setText(settingsMap["davon verbleibend"])
                emailBinding.editTextStandardEmail.setText(settingsMap["Standard-Empfänger-Email"])
                emailBinding.editTextStandardEmailText.setText(settingsMap["Standard-Email-Text"])
                plausibilityBinding.editTextMaxDailyHours.setText(settingsMap["maxDailyHours"])
                plausibilityBinding.editTextMaxWeeklyHours.setText(settingsMap["maxWeeklyHours"])
                reisekostenBinding.editTextHalberSpesensatz.setText(settingsMap["HalberSpesensatz"].orEmpty())
                reisekostenBinding.editTextVollerSpesensatz.setText(settingsMap["VollerSpesensatz"].orEmpty())
                reisekostenBinding.editTextWaehrung.setText(settingsMap["Waehrung"].orEmpty())
                reisekostenBinding.editTextHeimatort.setText(settingsMap["Heimatort"].orEmpty())
                reisekostenBinding.editTextUebernachtungsort.setText(settingsMap["StandardUebernachtungsort"].orEmpty())
                reisekostenBinding.editTextUnternehmensname.setText(settingsMap["Unternehmensname"].orEmpty())

                // These assignments fire the switch listeners from onViewCreated, which store the
                // values again and may cascade to other switches, as in applySettingsToUI.
                binding.switchActualEndTime.isChecked = useActualEndTime
                binding.switchShowPause.isChecked = showPauseInReport
                binding.switchNoBreakDeduction.isChecked = noBreakDeduction
                binding.switchManualPause.isChecked = manualPauseEnabled

                pauseRulesList.clear()
                // The !! cannot fail because the key was given a non-null string above. Unlike
                // applySettingsToUI, this filter keeps pieces made only of spaces and drops only
                // empty ones.
                pauseRulesList.addAll(settingsMap["Pausenregelungen"]!!.split(";").filter { it.isNotEmpty() })
                pauseRulesAdapter.notifyDataSetChanged()
            }

            Log.d("SettingsFragment", "\u2705 Erfolgreich geladene Einstellungen: $settingsMap")
            return settingsMap
        } catch (e: Exception) {
            // Failures are logged here, including requireContext or requireActivity throwing when
            // the fragment is detached, and the partly filled map is returned below.
            Log.e("SettingsFragment", "\u274C Fehler beim Laden der Einstellungen: ${e.message}")
        }
        return settingsMap
    }

    // Einstellungen speichern
    private fun saveSettings() {
        // Merges the screen into the existing file. The old file is loaded on the IO dispatcher,
        // the values are collected on the main thread and the whole file is rewritten. Only a
        // successful write leads to the success toast and rescheduled reminders. The switch flags
        // are not written here; their listeners store them when toggled.
        val settingsFile = File(requireContext().filesDir, "settings_log.txt")

        lifecycleScope.launch(Dispatchers.IO) {
            // Keys the screen does not show (Token, Personalnummer, lastUpdatedYear) are kept.
            val saved = Properties().apply {
                if (settingsFile.exists()) settingsFile.reader(Charsets.UTF_8).use { load(it) }
            }
            // Werte auf dem Main-Thread aus der UI einsammeln
            val props = withContext(Dispatchers.Main) {
                // Reminder checkboxes and times go to SharedPreferences, not the file. apply()
                // updates the in-memory values at once, so scheduleRemindersIfEnabled sees them
                // even before the disk write finishes.
                val edit = sharedPreferences.edit()
                reminderChecks().forEach { (box, key) -> edit.putBoolean(key, box.isChecked) }
                edit.putInt("ReminderStartHour", binding.timePickerStart.hour)
                    .putInt("ReminderStartMinute", binding.timePickerStart.minute)
                    .putInt("ReminderEndHour", binding.timePickerEnd.hour)
                    .putInt("ReminderEndMinute", binding.timePickerEnd.minute)
                    .apply()
                // setProperty on the loaded object overwrites the shown keys and leaves all
                // others; apply returns that same object as props.
                saved.apply {
                    setProperty("Name", binding.editTextName.text.toString())
                    setProperty("Vorname", binding.editTextVorname.text.toString())
                    setProperty("Personalkategorie", binding.editTextPersonalkategorie.text.toString())
                    setProperty("Beschäftigungsgrad in %", binding.editTextBeschaeftigungsgrad.text.toString())
                    setProperty("Wochenstunden laut Arbeitsvertrag", binding.editTextWochenstunden.text.toString())
                    setProperty("Urlaubstage pro Jahr", binding.editTextUrlaubstage.text.toString())
                    setProperty("davon verbleibend", binding.editTextVerbleibendeUrlaubstage.text.toString())
                    setProperty("Standard-Empfänger-Email", emailBinding.editTextStandardEmail.text.toString())
                    // Properties.store escapes line breaks in the body, so multi-line text
                    // survives the round trip through load.
                    setProperty("Standard-Email-Text", emailBinding.editTextStandardEmailText.text.toString())
                    setProperty("maxDailyHours", plausibilityBinding.editTextMaxDailyHours.text.toString())
                    setProperty("maxWeeklyHours", plausibilityBinding.editTextMaxWeeklyHours.text.toString())
                    // Rules are joined with ";" here and split on ";" when loaded; rules built by
                    // addPauseRule contain no ";", so they come back one to one.
                    setProperty("Pausenregelungen", pauseRulesList.joinToString(";"))
                    setProperty("Waehrung", reisekostenBinding.editTextWaehrung.text.toString())
                    setProperty("HalberSpesensatz", reisekostenBinding.editTextHalberSpesensatz.text.toString())
                    setProperty("VollerSpesensatz", reisekostenBinding.editTextVollerSpesensatz.text.toString())
                    setProperty("Heimatort", reisekostenBinding.editTextHeimatort.text.toString())
                    setProperty("StandardUebernachtungsort", reisekostenBinding.editTextUebernachtungsort.text.toString())
                    setProperty("Unternehmensname", reisekostenBinding.editTextUnternehmensname.text.toString())
                }
            }

            try {
                // append=false truncates first, so the file then holds exactly props, after the
                // date comment that store adds.
                FileOutputStream(settingsFile, false).use { fos ->
                    OutputStreamWriter(fos, Charsets.UTF_8).use { writer ->
                        props.store(writer, null)
                    }
                }
            } catch (e: Exception) {
                Log.e("SettingsFragment", "Fehler beim Speichern", e)
                // On failure the error toast runs on the main thread and the coroutine stops, so
                // reminders keep their previous schedule.
                withContext(Dispatchers.Main) { saveSettingsErrorToast(this@SettingsFragment) }
                return@launch
            }

            withContext(Dispatchers.Main) {
                saveSettingsSuccessToast(this@SettingsFragment)
                scheduleRemindersIfEnabled()
            }
        }
    }

    /**
     * Decodes properties-style escapes by loading the input as the value of key "k", so the
     * characters a, backslash, n, b come back as "a", a line break and "b". Only text before the
     * first real line break becomes the value. On any exception the input is returned unchanged.
     */
    private fun unescapeJava(input: String): String {
        return try {
            val props = Properties()
            props.load(StringReader("k=$input"))
            props.getProperty("k", input)
        } catch (_: Exception) {
            input
        }
    }

    /**
     * Sets one exact wake-up alarm for the next occurrence of dayOfWeek at hour:minute, with the
     * message and id as extras for ReminderReceiver. The request code identifies the
     * PendingIntent, and FLAG_UPDATE_CURRENT makes a second call with the same code replace the
     * extras of the existing one.
     */
    private fun setRepeatingReminder(context: Context, alarmManager: AlarmManager,
                                     dayOfWeek: Int,
                                     hour: Int,
                                     minute: Int,
                                     message: String,
                                     requestCode: Int) {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            putExtra("message", message)
            putExtra("id", requestCode)
        }

        val pendingIntent = PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Calendar.set moves to the given weekday within the current calendar week, which can lie
        // in the past. Example: on a Wednesday, Monday 08:00 lies before now and gets one week
        // added, while Friday 08:00 is kept. Seconds are zeroed; milliseconds keep their current
        // value.
        val calendar = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, dayOfWeek)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            if (timeInMillis <= System.currentTimeMillis()) {
                add(Calendar.WEEK_OF_YEAR, 1)
            }
        }

        // setExactAndAllowWhileIdle fires once, also during Doze; nothing in this method repeats
        // it.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            pendingIntent
        )
    }

    /**
     * Re-arms the weekly start and end reminders from SharedPreferences. On Android 12 and later
     * without the exact-alarm permission, it opens the system page for that permission if one
     * exists and returns without touching any alarm. Otherwise it cancels the previous start and
     * end PendingIntents for all seven days and passes each enabled day to scheduleAlarm.
     */
    fun scheduleRemindersIfEnabled() {
        val context = requireContext()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Android 12+ Check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            try {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                // The resolveActivity check keeps startActivity from throwing
                // ActivityNotFoundException when no activity handles this action.
                if (intent.resolveActivity(context.packageManager) != null) {
                    startActivity(intent)
                } else {
                    Log.w("SettingsFragment", "Keine Activity gefunden für ACTION_REQUEST_SCHEDULE_EXACT_ALARM")
                }
                // The toast is shown even when no settings page could be opened.
                Toast.makeText(context, "Bitte erlaube genaue Alarme in den Systemeinstellungen.", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Log.e("SettingsFragment", "Fehler beim Öffnen der Systemeinstellungen: ${e.message}")
            }
            return
        }

        // Calendar numbers these SUNDAY=1 to SATURDAY=7, so start request codes run from 101 to
        // 107 and end codes from 201 to 207.
        val days = listOf(
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
        )

        // Vorherige Reminder-Alarme abbrechen
        for (day in days) {
            val intentStart = Intent(context, ReminderReceiver::class.java)
            val intentEnd = Intent(context, ReminderReceiver::class.java)

            // FLAG_NO_CREATE returns null when no such PendingIntent exists, so nothing is created
            // just to be cancelled. Intent matching ignores extras, so these bare intents find the
            // ones built in scheduleAlarm, as long as the request codes (day + 100 / day +
            // 200) are the same.
            val pendingStart = PendingIntent.getBroadcast(
                context,
                day + 100,
                intentStart,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            val pendingEnd = PendingIntent.getBroadcast(
                context,
                day + 200,
                intentEnd,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )

            // A null here means no matching PendingIntent exists, so there is nothing to cancel
            // for that slot.
            pendingStart?.let { alarmManager.cancel(it) }
            pendingEnd?.let { alarmManager.cancel(it) }
        }

        // Daten aus SharedPreferences laden
        val prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        // These defaults agree with onViewCreated: 08:00 start, 17:00 end, both reminder kinds on
        // and every weekday off.
        val startHour = prefs.getInt("ReminderStartHour", 8)
        val startMinute = prefs.getInt("ReminderStartMinute", 0)
        val endHour = prefs.getInt("ReminderEndHour", 17)
        val endMinute = prefs.getInt("ReminderEndMinute", 0)
        val enableStart = prefs.getBoolean("ReminderEnableStart", true)
        val enableEnd = prefs.getBoolean("ReminderEnableEnd", true)

        // Für jeden Tag prüfen, ob er aktiv ist
        for (day in days) {
            // Maps each Calendar constant to the same weekday key that reminderChecks uses; the
            // else branch is not reached for the seven values in days.
            val dayEnabled = when (day) {
                Calendar.MONDAY    -> prefs.getBoolean("ReminderMon", false)
                Calendar.TUESDAY   -> prefs.getBoolean("ReminderTue", false)
                Calendar.WEDNESDAY -> prefs.getBoolean("ReminderWed", false)
                Calendar.THURSDAY  -> prefs.getBoolean("ReminderThu", false)
                Calendar.FRIDAY    -> prefs.getBoolean("ReminderFri", false)
                Calendar.SATURDAY  -> prefs.getBoolean("ReminderSat", false)
                Calendar.SUNDAY    -> prefs.getBoolean("ReminderSun", false)
                else               -> false
            }

            if (dayEnabled) {
                if (enableStart) {
                    // Each call gets a one-day list plus the base code for its reminder kind, so
                    // the per-day enable check stays in this loop.
                    scheduleAlarm(context, startHour, startMinute, listOf(day), "⏰ Arbeitsbeginn nicht vergessen!", 100)
                }
                if (enableEnd) {
                    scheduleAlarm(context, endHour, endMinute, listOf(day), "🏁 Feierabend erfassen nicht vergessen!", 200)
                }
            }
        }
    }

    /**
     * After confirmation, clears every "AppSettings" preference, including lock, password and
     * reminder settings. It deletes settings_log.txt from internal storage and azb_log.txt from
     * the app's external documents folder. Then, 1.5 seconds later on the main looper, it finishes
     * the current activity and starts the package's launch intent as a new task.
     */
    private fun resetSettingsToDefault() {
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle("Werkseinstellungen wiederherstellen")
        dialog.setMessage("Sind Sie sicher? Alle gespeicherten Einstellungen und Daten werden gelöscht!")
        dialog.setPositiveButton("Ja") { _, _ ->
            // Löscht alle gespeicherten Daten aus SharedPreferences
            val sharedPreferences = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
            // clear() followed by apply() removes all keys from memory at once; the disk write
            // follows in the background.
            sharedPreferences.edit().clear().apply()

            // Löschen der settings_log.txt (interner Speicher)
            val settingsFile = File(requireContext().filesDir, "settings_log.txt")
            if (settingsFile.exists()) {
                settingsFile.delete()
            }

            // Löschen der azb_log.txt (Dokumente-Ordner der App)
            val azbLogFile = File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "azb_log.txt"
            )
            if (azbLogFile.exists()) {
                azbLogFile.delete()
            }

            Toast.makeText(requireContext(), "Einstellungen zurückgesetzt. Die App startet neu...", Toast.LENGTH_LONG).show()

            // Kleiner Delay, damit der Toast gelesen werden kann
            Handler(Looper.getMainLooper()).postDelayed({
                val intent = requireActivity().packageManager.getLaunchIntentForPackage(requireActivity().packageName)
                // With no launch intent, only finish runs, so the current activity ends without a
                // new one being started.
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().finish()
                if (intent != null) {
                    startActivity(intent)
                } else {
                    Log.e("SettingsFragment", "Neustart-Intent ist null!")
                }
            }, 1500) // 1,5 Sekunden
        }
        dialog.setNegativeButton("Abbrechen") { d, _ -> d.dismiss() }
        dialog.show()
    }

    /**
     * Normalisiert einen Key, indem er
     *  - Unicode-Escapes (\uXXXX) in echte Zeichen umwandelt,
     *  - versucht, kaputte ISO-8859-1→UTF-8 Kodierungen zu reparieren,
     *  - und das Ergebnis trimmt.
     */
    private fun normalizeKey(raw: String): String {
        var s = raw
            .replace(Regex("""\ """), " ")
            .replace(Regex("""\\u([0-9A-Fa-f]{4})""")) { m ->
                m.groupValues[1].toInt(16).toChar().toString()
            }

        // Heilen von typischem "Ã"-Mojibake (UTF-8 als ISO-8859-1 gelesen)
        try {
            // Example: "MÃ¼nchen" turned into ISO-8859-1 bytes and decoded as UTF-8 gives
            // "München", which has no U+FFFD and contains ü, so it is used. A correct "München"
            // becomes the byte 0xFC, which is not valid UTF-8, so decoding yields U+FFFD and the
            // original is kept.
            val fixed = String(s.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            if (!fixed.contains('\uFFFD') && fixed.any { it in "äöüÄÖÜß" }) {
                s = fixed
            }
        } catch (_: Exception) {}

        return s.trim()
    }

    /**
     * Hilfsfunktion, um einen String aus z. B. "HÃ¤userstr." wieder
     * in "Häuserstr." zu wandeln.
     */
    private fun fixBrokenEncoding(s: String): String {
        // Versuch, Java-Escapes in echte Zeichen zu wandeln (\uXXXX)
        val fromUnicode = s.replace(Regex("""\\u([0-9A-Fa-f]{4})""")) { m ->
            m.groupValues[1].toInt(16).toChar().toString()
        }

        // Dann noch die Mojibake-Korrektur versuchen
        return try {
            // Same check as in normalizeKey, but without the space handling and the trim; the
            // unicode-decoded string is returned whenever the re-decoding is rejected or throws.
            val bytes = fromUnicode.toByteArray(Charsets.ISO_8859_1)
            val fixed = String(bytes, Charsets.UTF_8)
            if (!fixed.contains('\uFFFD') && fixed.any { it in "äöüÄÖÜß" }) fixed else fromUnicode
        } catch (_: Exception) {
            fromUnicode
        }
    }

    /**
     * Drops the reference to the destroyed view hierarchy; the fragment instance can outlive its
     * view and get a new one in the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * emailBinding is bound in onCreateView, which runs before onResume for a fragment with a
     * view, so the movement method is set again on every resume.
     */
    override fun onResume() {
        super.onResume()

        // macht das Feld immer wischbar (ScrollingMovementMethod sorgt dafür)
        emailBinding.editTextStandardEmailText.movementMethod =
            ScrollingMovementMethod.getInstance()
    }
}
