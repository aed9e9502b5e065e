/*
 * Saves the settings screen's fields to a file as UTF-8 key=value lines, reading the text from the
 * fragment's three bindings, then reports the outcome with a toast on the main thread.
 */
package com.example.trackitall.ui.settings

import android.util.Log

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveSettingsJob(settingsFile: File, fragment: SettingsFragment) {
    try {
        // bufferedWriter replaces any existing content, and use closes the writer even if a write
        // throws, so a failure can leave a partly written file.
        settingsFile.bufferedWriter(Charsets.UTF_8).use { out ->
            out.write("Name=${fragment.binding.editTextName.text.toString().trim()}\n")
            out.write("Vorname=${fragment.binding.editTextVorname.text.toString().trim()}\n")
            out.write("Personalkategorie=${fragment.binding.editTextPersonalkategorie.text.toString().trim()}\n")
            out.write("Beschäftigungsgrad in %=${fragment.binding.editTextBeschaeftigungsgrad.text.toString().trim()}\n")
            out.write("Wochenstunden laut Arbeitsvertrag=${fragment.binding.editTextWochenstunden.text.toString().trim()}\n")
            out.write("Urlaubstage pro Jahr=${fragment.binding.editTextUrlaubstage.text.toString().trim()}\n")
            out.write("davon verbleibend=${fragment.binding.editTextVerbleibendeUrlaubstage.text.toString().trim()}\n")
            out.write("Unternehmensname=${fragment.reisekostenBinding.editTextUnternehmensname.text.toString().trim()}\n")
            out.write("VollerSpesensatz=${fragment.reisekostenBinding.editTextVollerSpesensatz.text.toString().trim()}\n")
            out.write("HalberSpesensatz=${fragment.reisekostenBinding.editTextHalberSpesensatz.text.toString().trim()}\n")
            // Unlike the other values this one is not trimmed: an empty or whitespace-only field
            // is saved as EUR, anything else exactly as typed.
            out.write("Waehrung=${fragment.reisekostenBinding.editTextWaehrung.text.toString().ifBlank { "EUR" }}\n")
            out.write("Heimatort=${fragment.reisekostenBinding.editTextHeimatort.text.toString().trim()}\n")
            out.write("StandardUebernachtungsort=${fragment.reisekostenBinding.editTextUebernachtungsort.text.toString().trim()}\n")
            out.write("Standard-Empfänger-Email=${fragment.emailBinding.editTextStandardEmail.text.toString().trim()}\n")
            out.write("Standard-Email-Text=${fragment.emailBinding.editTextStandardEmailText.text.toString().trim()}\n")
        }

        // Toasts need the main thread, so the result is reported after switching to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            saveSettingsSuccessToast(fragment)
        }
    } catch (e: Exception) {
        // Any exception from reading the fields, from writing or from showing the success toast
        // ends up here and produces the error toast instead.
        Log.e("SettingsFragment", "Fehler beim Speichern", e)

        withContext(Dispatchers.Main) {
            saveSettingsErrorToast(fragment)
        }
    }
}
