/*
 * Capitalizes each hyphen-separated part, so "baden-baden" becomes "Baden-Baden"; the hyphens are
 * kept.
 */
package com.example.trackitall.ui.home

internal object CapitalizeHyphenatedWord : (String) -> CharSequence {
    override fun invoke(word: String): CharSequence {
        return word.split("-").joinToString("-", transform = CapitalizeFirstLetter)
    }
}
