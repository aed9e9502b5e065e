/*
 * Stores one "key=value" line in the shared map with a normalised key, so "Wochenstunden\ laut
 * Arbeitsvertrag = 40" becomes "wochenstundenlautarbeitsvertrag" -> "40"; lines without '=' or
 * starting with it are skipped, and a repeated key overwrites.
 */
package com.example.trackitall.ui.testlayout

internal class SettingsLineParser(private val map: MutableMap<String, String>) : (String) -> Unit {
    override fun invoke(line: String) {
        val idx = line.indexOf('=')
        if (idx > 0) {
            val key =
                line.substring(0, idx)
                    .trim()
                    .replace("\\", "")
                    .replace(" ", "")
                    .lowercase()
            val value = line.substring(idx + 1).trim()
            map[key] = value
        }
    }
}
