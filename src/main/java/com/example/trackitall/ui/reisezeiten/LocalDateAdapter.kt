/*
 * Lets Gson store a LocalDate as its ISO text, such as 2024-03-05, and parse it back; a null date
 * is written as JSON null.
 */
package com.example.trackitall.ui.reisezeiten

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.time.LocalDate

class LocalDateAdapter : TypeAdapter<LocalDate>() {
    override fun write(out: JsonWriter, value: LocalDate?) {
        out.value(value?.toString())
    }

    override fun read(reader: JsonReader): LocalDate =
        LocalDate.parse(reader.nextString())
}
