/*
 * Immutable value holding an id, a bezeichnung and a verguetung amount.
 */
package com.example.trackitall.ui.gallery

data class Leistungsposition(
    val id: Int,
    val bezeichnung: String,
    val verguetung: Double
)
