package com.example.trackitall.ui.config

/**
 * Colors are "#RRGGBB" strings and only the three gradient colors may be null. As a data class,
 * copy() can change single fields and keep these defaults.
 */
data class AppTheme(
    val toolbarColor: String = "#003F6B", // Dunkles Blau
    val toolbarTextColor: String = "#FFFFFF", // Weiß
    val buttonColor: String = "#003F6B", // Dunkles Blau
    val buttonTextColor: String = "#FFFFFF", // Weiß
    val editTextBackground: String = "#FFFFFF", // Weiß
    val editTextTextColor: String = "#000000", // Schwarz
    val generalTextColor: String = "#000000", // Schwarz
    val backgroundColor: String = "#f6f6f6", // Light Gray
    val drawerBackgroundColor: String = "#EEEEEE", // Light Gray
    val drawerTextColor: String = "#FFFFFF", // Weiß
    val radioButtonColor: String = "#4CAF50", // Grün
    val radioButtonTextColor: String = "#000000", // Schwarz
    val drawerHeaderBackground: String = "#003F6B", // Dunkles Blau
    val gradientStartColor: String? = "#003366", // Startfarbe
    val gradientCenterColor: String? = "#005B96", // Mittelfarbe
    val gradientEndColor: String? = "#003366", // Endfarbe
    val drawerHeaderSubtitleColor: String = "#FFFFFF", // Weiß
    val drawerHeaderSubtitle: String = "Plan your Work and Work your Plan." // Standardwert für die Unterzeile
)
