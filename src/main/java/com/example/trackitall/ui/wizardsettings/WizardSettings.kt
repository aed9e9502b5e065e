/*
 * Holds a set of editable settings in one mutable data class, with defaults on every property so
 * an instance can be built with no arguments and filled in later.
 */
package com.example.trackitall.ui.wizardsettings

/**
 * All properties are vars, so equals, hashCode and copy follow their current values; defaults such
 * as "100", "25" and "40" are Strings, while the two Spesensatz values are Floats.
 */
data class WizardSettings(
        var token: String = "",
        var name: String = "",
        var vorname: String = "",
        var personalnummer: String = "",
        var personalkategorie: String = "",
        var beschaeftigungsgrad: String = "100",
        var urlaubstage: String = "25",
        var verbleibend: String = "25",
        var wochenstunden: String = "40",
        var vollerSpesensatz: Float = 30.0f,
        var halberSpesensatz: Float = 16.0f,
        var waehrung: String = "CHF",
        var heimatort: String = "",
        var uebernachtungsort: String = "",
        var standardEmpfaengerEmail: String = "",
        var standardEmailText: String = "",
        var unternehmensname: String = ""
)
