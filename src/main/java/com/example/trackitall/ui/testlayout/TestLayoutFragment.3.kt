package com.example.trackitall.ui.testlayout

import android.content.Context
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.YearMonth

class TestLayoutFragment : Fragment() {

    // Expands template cells with a "{for each dayInMonth ...}" placeholder into one cell per day
    // (or, for "{arbeitsbloecke}", a start and an end cell per block and day).
    private fun expandCellsSmart(
        cells: JSONArray,
        selectedMonthYear: YearMonth,
        settingsMap: Map<String, String>,
        context: Context,
        itemProvider: (String) -> List<Any>,
        arbeitszeitenForDate: Map<LocalDate, Triple<String, String, String>>,
        arbeitsbloeckeForDate: Map<LocalDate, List<Pair<String, String>>>,
        codesForDateMap: Map<LocalDate, String>,
        cdMap: Map<String, String>,
        azbLogLines: MutableList<String>,
        runningTotalByDay: Map<LocalDate, Double>
    ): JSONArray {
        val resultCells = mutableListOf<Any>()
        val processedIds = mutableSetOf<String>()

        // Map für schnellen Zugriff auf bestehende Zellen nach ID
        val existingCells = mutableMapOf<String, JSONObject>()
        // If ids repeat, the later cell replaces the earlier one in this map.
        for (i in 0 until cells.length()) {
            val cell = cells.getJSONObject(i)
            if (cell.has("id")) {
                existingCells[cell.getString("id")] = cell
            }
        }

        for (i in 0 until cells.length()) {
            val cell = cells.getJSONObject(i)
            // Skip cells without ID
            if (!cell.has("id")) continue

            val cellId = cell.getString("id")

            // Bereits verarbeitete Zelle überspringen (wichtig für Templates)
            if (processedIds.contains(cellId)) continue

            // Erkennung des String-Formats
            val content = cell.optString("content", "")
            if (content.contains("{for each dayInMonth")) {
                // Only the first placeholder in the content is used. The inner template is taken
                // non-greedily up to the first "{endfor}", and DOT_MATCHES_ALL lets it span
                // several lines.
                val forEachDayRegex = Regex("\\{for each dayInMonth\\s+(up|down|right|left|vertical)(?:\\s+limit=(\\d+))?(?:\\s+start=(first|last))?\\}(.+?)\\{endfor\\}", RegexOption.DOT_MATCHES_ALL)
                val fed = forEachDayRegex.find(content)

                if (fed != null) {
                    val direction = fed.groupValues[1]
                    // A missing limit becomes 0; limit only affects the block expansion below.
                    val limit = fed.groupValues[2].toIntOrNull() ?: 0
                    val startPos = fed.groupValues[3].ifBlank { "first" }
                    val innerTemplate = fed.groupValues[4]

                    // With start=last the days run backwards, so dayIndex 0 is the last day of the
                    // month; in a 31-day month dayIndex 2 is day 29.
                    val daysToProcess = if (startPos == "last") {
                        (selectedMonthYear.lengthOfMonth() downTo 1).map { LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, it) }
                    } else {
                        (1..selectedMonthYear.lengthOfMonth()).map { LocalDate.of(selectedMonthYear.year, selectedMonthYear.month, it) }
                    }

                    val isDoubleVerticalExpansion = innerTemplate.contains("{arbeitsbloecke}")

                    if (isDoubleVerticalExpansion) {
                        // limit=0 also falls back to 3.
                        val maxBlocks = if (limit > 0) limit else 3 // Standard-Limit ist 3
                        val horizontalDirection = direction.lowercase()

                        daysToProcess.forEachIndexed { dayIndex, datum ->
                            val allBlocktimes = arbeitsbloeckeForDate[datum] ?: emptyList()
                            // When a day has more blocks than maxBlocks, the first maxBlocks - 1
                            // blocks are shown as they are. The last slot then spans from the
                            // start of block maxBlocks to the end of the final block, and its end
                            // time is marked with "*". For example, with 5 blocks and maxBlocks 3,
                            // blocks 1 and 2 are shown, then the start of block 3 to the end of
                            // block 5 plus "*".
                            val blocktimesToShow: List<Pair<String?, String?>> = if (allBlocktimes.size > maxBlocks) {
                                val shown = allBlocktimes.take(maxBlocks - 1).toMutableList()
                                val start = allBlocktimes[maxBlocks - 1].first
                                val end = allBlocktimes.last().second
                                shown.add(Pair(start, "$end*"))
                                shown
                            } else { allBlocktimes }

                            // Start- und End-Zellen für jeden Block berechnen
                            for (blockIndex in 0 until maxBlocks) {
                                val block = blocktimesToShow.getOrNull(blockIndex)

                                // Start-Zelle
                                val startOffset = blockIndex * 2
                                // Cell ids must be letters followed only by digits, otherwise
                                // toInt() throws NumberFormatException. For "down"/"vertical" the
                                // row grows by dayIndex, the start cell uses column offset 2 *
                                // blockIndex and the end cell 2 * blockIndex + 1. For example, row
                                // 5 with dayIndex 2 gives row 7. "up" subtracts dayIndex from the
                                // row instead. For "left"/"right" the day moves the column and the
                                // block moves the row.
                                val startTargetId = when (horizontalDirection) {
                                    "up" -> nextColumn(cellId.takeWhile { it.isLetter() }, startOffset) + (cellId.dropWhile { it.isLetter() }.toInt() - dayIndex)
                                    "left" -> prevColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + blockIndex * 2)
                                    "right" -> nextColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + blockIndex * 2)
                                    "vertical", "down" -> nextColumn(cellId.takeWhile { it.isLetter() }, startOffset) + (cellId.dropWhile { it.isLetter() }.toInt() + dayIndex)
                                    else -> calculateTargetId(this, cellId, direction, (blockIndex * 2) + dayIndex)
                                }
                                // This startPos is the x/y pair and shadows the "first"/"last"
                                // value above. Positions are computed even when the target cell
                                // already exists, so the template must carry numeric x, y, width
                                // and height or getDouble throws.
                                val startPos = when (horizontalDirection) {
                                    "up" -> cell.getDouble("x") + (cell.getDouble("width") * startOffset) to (cell.getDouble("y") - (cell.getDouble("height") * dayIndex))
                                    "vertical", "down" -> cell.getDouble("x") + (cell.getDouble("width") * startOffset) to (cell.getDouble("y") + (cell.getDouble("height") * dayIndex))
                                    "left" -> cell.getDouble("x") - (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2)))
                                    "right" -> cell.getDouble("x") + (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2)))
                                    else -> calculatePosition(cell, direction, dayIndex + (blockIndex * 2))
                                }

                                // End-Zelle
                                val endOffset = blockIndex * 2 + 1
                                val endTargetId = when (horizontalDirection) {
                                    "up" -> nextColumn(cellId.takeWhile { it.isLetter() }, endOffset) + (cellId.dropWhile { it.isLetter() }.toInt() - dayIndex)
                                    "left" -> prevColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + ((blockIndex * 2) + 1))
                                    "right" -> nextColumn(cellId.takeWhile { it.isLetter() }, dayIndex) + (cellId.dropWhile { it.isLetter() }.toInt() + ((blockIndex * 2) + 1))
                                    "vertical", "down" -> nextColumn(cellId.takeWhile { it.isLetter() }, endOffset) + (cellId.dropWhile { it.isLetter() }.toInt() + dayIndex)
                                    else -> calculateTargetId(this, cellId, direction, (blockIndex * 2) + dayIndex + 1)
                                }
                                val endPos = when (horizontalDirection) {
                                    "up" -> cell.getDouble("x") + (cell.getDouble("width") * endOffset) to (cell.getDouble("y") - (cell.getDouble("height") * dayIndex))
                                    "vertical", "down" -> cell.getDouble("x") + (cell.getDouble("width") * endOffset) to (cell.getDouble("y") + (cell.getDouble("height") * dayIndex))
                                    "left" -> cell.getDouble("x") - (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2 + 1)))
                                    "right" -> cell.getDouble("x") + (cell.getDouble("width") * dayIndex) to (cell.getDouble("y") + (cell.getDouble("height") * (blockIndex * 2 + 1)))
                                    else -> calculatePosition(cell, direction, dayIndex + (blockIndex * 2) + 1)
                                }

                                // Start-Zelle mit Startuhrzeit befüllen
                                val startCellObj = existingCells[startTargetId]
                                // An existing cell is the same JSONObject as in the input array,
                                // so it is changed in place and keeps its own x and y; only
                                // content and date are set.
                                if (startCellObj != null) {
                                    // A slot without a block gets "" so any earlier content in
                                    // that cell is overwritten.
                                    startCellObj.put("content", block?.first ?: "")
                                    startCellObj.put("date", datum.toString())
                                    resultCells.add(startCellObj)
                                } else {
                                    // Clone template cell to inherit all properties
                                    val newCell = JSONObject(cell.toString())
                                    newCell.put("id", startTargetId)
                                    newCell.put("x", startPos.first)
                                    newCell.put("y", startPos.second)
                                    newCell.put("content", block?.first ?: "")
                                    newCell.put("date", datum.toString())
                                    resultCells.add(newCell)
                                }
                                // Marking the id keeps the plain-cell branch from adding this cell
                                // again when the outer loop reaches it later.
                                processedIds.add(startTargetId)

                                // End-Zelle mit Enduhrzeit befüllen
                                val endCellObj = existingCells[endTargetId]
                                if (endCellObj != null) {
                                    endCellObj.put("content", block?.second ?: "")
                                    endCellObj.put("date", datum.toString())
                                    resultCells.add(endCellObj)
                                } else {
                                    // Clone template cell to inherit all properties
                                    val newCell = JSONObject(cell.toString())
                                    newCell.put("id", endTargetId)
                                    newCell.put("x", endPos.first)
                                    newCell.put("y", endPos.second)
                                    newCell.put("content", block?.second ?: "")
                                    newCell.put("date", datum.toString())
                                    resultCells.add(newCell)
                                }
                                processedIds.add(endTargetId)
                            }
                        }
                    } else {
                        // Einfache Erweiterung
                        daysToProcess.forEachIndexed { dayIndex, datum ->
                            val targetId = calculateTargetId(this, cellId, direction, dayIndex)
                            val newPos = calculatePosition(cell, direction, dayIndex)

                            // Only the simple expansion resolves inner placeholders; the block
                            // branch writes the raw start and end times.
                            val processedContent = processInnerPlaceholders("dayInMonth", datum, innerTemplate, arbeitszeitenForDate, arbeitsbloeckeForDate, codesForDateMap, emptyMap(), cdMap, azbLogLines, settingsMap, runningTotalByDay)

                            // Hole bestehende Zelle oder klone die Vorlage
                            val existingCell = existingCells[targetId]
                            if (existingCell != null) {
                                existingCell.put("content", processedContent)
                                existingCell.put("date", datum.toString())
                                resultCells.add(existingCell)
                            } else {
                                // Clone template instead of reconstructing from scratch
                                val newCell = JSONObject(cell.toString())
                                newCell.put("id", targetId)
                                newCell.put("x", newPos.first)
                                newCell.put("y", newPos.second)
                                newCell.put("content", processedContent)
                                newCell.put("date", datum.toString())
                                resultCells.add(newCell)
                            }
                            processedIds.add(targetId)
                        }
                    }
                    // Originale Template-Zelle wurde ersetzt, daher hier als verarbeitet markieren
                    processedIds.add(cellId)
                }
            } else {
                // Kein for-each-Platzhalter – Zelle normal übernehmen
                // but ensure it hasn't been part of a generated range already
                if (!processedIds.contains(cellId)) {
                    resultCells.add(cell)
                    processedIds.add(cellId)
                }
            }
        }
        // Generated cells appear where their template stood in the input order; the other cells
        // keep their input order.
        return JSONArray(resultCells)
    }

}
