/*
 * Title-cases just the first character in the default locale, so "bahnhof" becomes "Bahnhof";
 * empty strings stay empty.
 */
package com.example.trackitall.ui.home

import java.util.Locale

internal object CapitalizeFirstLetter : (String) -> CharSequence {
    override fun invoke(part: String): CharSequence {
        return part.replaceFirstChar { firstChar ->
            firstChar.titlecase(Locale.getDefault())
        }
    }
}
