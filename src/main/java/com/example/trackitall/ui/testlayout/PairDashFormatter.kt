/*
 * Renders a time block pair as text, e.g. "08:00 - 12:00".
 */
package com.example.trackitall.ui.testlayout

internal object PairDashFormatter : (Pair<String, String>) -> CharSequence {
    override fun invoke(it: Pair<String, String>): CharSequence = "${it.first} - ${it.second}"
}
