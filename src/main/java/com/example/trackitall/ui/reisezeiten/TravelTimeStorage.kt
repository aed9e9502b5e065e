/*
 * Stores the whole travel entry list as one JSON file in the app's private storage, using Gson
 * with LocalDateAdapter for the dates. Saving rewrites the full list each time. Loading returns an
 * empty mutable list when the file is missing, unreadable or empty.
 */
package com.example.trackitall.ui.reisezeiten

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.time.LocalDate

fun saveTravelEntries(context: Context, entries: List<TravelTimeEntry>) {
    val gson = GsonBuilder()
        .registerTypeAdapter(LocalDate::class.java, LocalDateAdapter())
        .create()

    val jsonString = gson.toJson(entries)
    // MODE_PRIVATE replaces any earlier contents, so the file always holds exactly the list passed
    // in.
    context.openFileOutput("travel_entries.json", Context.MODE_PRIVATE).use {
        it.write(jsonString.toByteArray())
    }
}

fun loadTravelEntries(context: Context): MutableList<TravelTimeEntry> {
    return try {
        val gson = GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, LocalDateAdapter())
            .create()

        val inputStream = context.openFileInput("travel_entries.json")
        val jsonString = inputStream.bufferedReader().use { it.readText() }
        val type = object : TypeToken<MutableList<TravelTimeEntry>>() {}.type
        // Gson gives null for empty content, which is also mapped to an empty list.
        gson.fromJson(jsonString, type) ?: mutableListOf()
    } catch (e: Exception) {
        mutableListOf()
    }
}
