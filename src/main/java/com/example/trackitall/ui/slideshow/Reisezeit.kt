/*
 * Holds one trip record as plain strings; the end, duration and kilometre fields are var and can
 * change after construction, while the start fields cannot.
 */
package com.example.trackitall.ui.slideshow

data class Reisezeit(
    val id: String,
    val date: String,
    val startTime: String,
    var endTime: String,
    val startOrt: String,
    var endOrt: String,
    var duration: String,
    val volleZeit: String,
    val reisezweck: String,
    val anfangsKilometer: String,
    var endKilometer: String,
    var gefahreneKilometer: String,
    val reiseTyp : String
)
