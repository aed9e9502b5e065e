package com.example.trackitall.ui.util

import android.widget.Button
import com.example.trackitall.ui.config.ThemeManager

/**
 * Extension zum einfachen Anwenden des aktuellen Themes auf einen Button.
 */
fun Button.applyTheme() {
    // The theme is read once so both colours come from the same theme.
    val theme = ThemeManager.currentTheme
    setBackgroundColor(ThemeManager.getColor(theme.buttonColor))
    setTextColor(ThemeManager.getColor(theme.buttonTextColor))
}
