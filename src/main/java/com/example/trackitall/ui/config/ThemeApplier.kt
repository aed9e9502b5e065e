/*
 * Colors a view tree with ThemeManager's current theme, picking colors by widget type. A ViewGroup
 * gets a background color and then the same method runs on each of its children, so one call on a
 * root themes everything below it except Toolbars and types with no branch.
 */
package com.example.trackitall.ui.config

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import android.view.ViewGroup

object ThemeApplier {

    fun applyThemeTo(view: View) {
        val theme = ThemeManager.currentTheme

        try {
            // Toolbar is a ViewGroup too, so its early return also keeps the recursion out of its
            // children.
            when (view) {

                // 🔍 Spezifische Typen ZUERST abfragen:
                is Toolbar -> {
                    // Toolbar NICHT einfärben
                    return
                }

                is RadioButton -> {
                    view.buttonTintList = ColorStateList.valueOf(Color.parseColor(theme.radioButtonColor))
                    view.setTextColor(Color.parseColor(theme.radioButtonTextColor))
                }

                is Button -> {
                    view.setBackgroundColor(Color.parseColor(theme.buttonColor))
                    view.setTextColor(Color.parseColor(theme.buttonTextColor))
                }

                is EditText -> {
                    view.setBackgroundColor(Color.parseColor(theme.editTextBackground))
                    view.setTextColor(Color.parseColor(theme.editTextTextColor))
                }

                is TextView -> {
                    // Erst nach Toolbar, RadioButton, Button und EditText prüfen!
                    view.setTextColor(Color.parseColor(theme.generalTextColor))
                }

                is ViewGroup -> {
                    view.setBackgroundColor(Color.parseColor(theme.backgroundColor))
                    // Rekursiv für Kinder der ViewGroup
                    for (child in view.children) {
                        // Each child runs in its own call with its own try, so a child whose color
                        // fails to parse does not stop its siblings.
                        applyThemeTo(child)
                    }
                }

                else -> {
                    // Andere Typen ignorieren
                }
            }

        } catch (e: Exception) {
            // Only the message is logged, and colors already set on this view stay in place. For
            // example, a Button whose background color parsed but whose text color did not keeps
            // the new background.
            Log.e("ThemeApplier", "Fehler beim Anwenden des Themes: ${e.message}")
        }
    }
}
