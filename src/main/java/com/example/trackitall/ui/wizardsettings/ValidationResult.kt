/*
 * Immutable validation outcome; stepIndex and message are nullable, so either may be absent.
 */
package com.example.trackitall.ui.wizardsettings

data class ValidationResult(val success: Boolean, val stepIndex: Int?, val message: String?)
