package com.example.trackitall.ui.databases

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

object DatabaseUtils {

    private const val DB_NAME = "ortsdaten.db"

    /**
     * Kopiert die Datenbank aus den Assets nur, wenn sie nicht vorhanden oder höchstens 5 MB groß ist.
     */
    fun copyDatabaseFromAssetsIfNeeded(context: Context) {
        val dbPath = context.getDatabasePath(DB_NAME)
        val minSize = 5 * 1024 * 1024 // 5 MB

        // Only a file over 5 MB (5 * 1024 * 1024 = 5,242,880 bytes) is kept. A missing or smaller
        // file is overwritten with the asset copy.
        if (dbPath.exists() && dbPath.length() > minSize) {
            Log.d("DatabaseUtils", "✅ Datenbank vorhanden (${dbPath.length() / 1024} KB)")
            return
        }

        try {
            Log.w("DatabaseUtils", "⚠️ Kopiere Datenbank neu – Datei fehlt oder ist zu klein (${dbPath.length()} Bytes)")

            dbPath.parentFile?.mkdirs()  // sicherstellen, dass das Verzeichnis existiert

            context.assets.open(DB_NAME).use { input ->
                dbPath.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            Log.i("DatabaseUtils", "✔️ Datenbank kopiert: ${dbPath.absolutePath}")
        } catch (e: Exception) {
            // A copy that fails midway leaves no partial file, so openDatabase, which decides by file
            // presence alone, finds none.
            Log.e("DatabaseUtils", "❌ Fehler beim Kopieren der Datenbank", e)
            dbPath.delete()
        }
    }

    /**
     * Gibt eine schreibgeschützte Instanz der SQLite-Datenbank zurück (oder null, wenn die Datei fehlt).
     */
    fun openDatabase(context: Context): SQLiteDatabase? {
        val dbPath = context.getDatabasePath(DB_NAME)
        return if (dbPath.exists()) {
            // Opened read-only. Only existence is checked here, not size.
            SQLiteDatabase.openDatabase(dbPath.path, null, SQLiteDatabase.OPEN_READONLY)
        } else {
            Log.e("DatabaseUtils", "❌ DB-Datei nicht gefunden.")
            null
        }
    }
}
