package com.example.trackitall.ui.settings

import kotlin.text.MatchResult

// Turns the hex digits of a matched unicode escape (group 1) into the character they encode.
object UnicodeEscapeReplacer : (MatchResult) -> CharSequence {
    override fun invoke(m: MatchResult): CharSequence {
        // Example: "0041" yields "A"; non-hex digits throw NumberFormatException.
        return Integer.parseInt(m.groupValues[1], 16).toChar().toString()
    }
}
