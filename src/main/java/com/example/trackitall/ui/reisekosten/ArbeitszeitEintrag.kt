/*
 * Immutable value holding four unparsed strings, with no validation.
 */
package com.example.trackitall.ui.reisekosten

data class ArbeitszeitEintrag(
    val typ: String,
    val datum: String,
    val uhrzeit: String,
    val ort: String
)
