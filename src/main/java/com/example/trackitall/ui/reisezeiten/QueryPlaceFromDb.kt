/*
 * Looks up a place by exact name in the read-only places table of ortsdaten.db. It returns the
 * first matching row, or PlaceInfo("DE", null, null) when no row matches.
 */
package com.example.trackitall.ui.reisezeiten

import android.content.Context
import android.database.sqlite.SQLiteDatabase

fun queryPlaceFromDb(context: Context, placeName: String): PlaceInfo {
    val dbPath = context.getDatabasePath("ortsdaten.db").path
    val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)
    val cursor = db.rawQuery(
        "SELECT country_code, admin1_code, admin2_code FROM places WHERE name = ? LIMIT 1",
        arrayOf(placeName)
    )
    return if (cursor.moveToFirst()) {
        // A NULL column gives null from getString. That fits the nullable admin fields, but
        // country_code must be non-null for the non-null constructor parameter.
        val country = cursor.getString(0)
        val admin1 = cursor.getString(1)
        val admin2 = cursor.getString(2)
        cursor.close()
        db.close()
        PlaceInfo(country, admin1, admin2)
    } else {
        cursor.close()
        db.close()
        // Fallback, wenn nicht gefunden
        PlaceInfo("DE", null, null)
    }
}
