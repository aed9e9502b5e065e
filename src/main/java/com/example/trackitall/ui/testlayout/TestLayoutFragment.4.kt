package com.example.trackitall.ui.testlayout

import androidx.fragment.app.Fragment
import org.json.JSONObject
import kotlin.math.pow

// Helpers that compute the target id and position for expanding cells in a
// direction, and helpers that step a spreadsheet-style column label
// forward or back by a number of columns.
class TestLayoutFragment : Fragment() {

    private fun calculateTargetId(baseId: String, direction: String, offset: Int): String {
        val baseCol      = baseId.takeWhile { it.isLetter() }
        // Everything after the leading letters must parse as an integer, or toInt throws.
        val baseRowIndex = baseId.dropWhile { it.isLetter() }.toInt()
        // "vertical" and unknown directions are treated as down, the same as in calculatePosition.
        return when (direction.lowercase()) {
            "up"         -> "$baseCol${baseRowIndex - offset}"
            "vertical",
            "down"       -> "$baseCol${baseRowIndex + offset}"
            "left"       -> "${prevColumn(baseCol, offset)}${baseRowIndex}"
            "right"      -> "${nextColumn(baseCol, offset)}${baseRowIndex}"
            else         -> "$baseCol${baseRowIndex + offset}"
        }
    }

    private fun calculatePosition(baseCell: JSONObject, direction: String, offset: Int): Pair<Double, Double> {
        val baseX      = baseCell.getDouble("x")
        val baseY      = baseCell.getDouble("y")
        val baseWidth  = baseCell.getDouble("width")
        val baseHeight = baseCell.getDouble("height")
        // Offsets count whole cell sizes, so each new cell sits flush against the base cell.
        return when (direction.lowercase()) {
            "up"         -> Pair(baseX, baseY - offset * baseHeight)
            "vertical",
            "down"       -> Pair(baseX, baseY + offset * baseHeight)
            "left"       -> Pair(baseX - offset * baseWidth, baseY)
            "right"      -> Pair(baseX + offset * baseWidth, baseY)
            else         -> Pair(baseX, baseY + offset * baseHeight)
        }
    }

    fun nextColumn(base: String, offset: Int): String {
        // Reads the label as bijective base 26 with A=1 through Z=26, so "Z" becomes 26 and adding
        // an offset of 1 gives 27.
        val n = base.reversed().foldIndexed(0) { i, acc, c -> acc + (c - 'A' + 1) * 26.0.pow(i).toInt() }  + offset
        var dividend = n
        var columnName = ""
        while (dividend > 0) {
            // There is no zero digit, so shift to 0..25 before taking each letter; 27 becomes 26,
            // giving 'A', then 0 gives 'A', so "AA".
            dividend--
            columnName = ('A' + dividend % 26).toString() + columnName
            dividend /= 26
        }
        return columnName
    }

    fun prevColumn(base: String, steps: Int): String {
        var n = base.reversed()
            .foldIndexed(0) { i, acc, c -> acc + (c - 'A' + 1) * 26.0.pow(i).toInt() } - steps
        // Stepping left past column A clamps to "A" instead of producing an empty label.
        if (n < 1) n = 1
        var dividend = n
        var columnName = ""
        while (dividend > 0) {
            dividend--
            columnName = ('A' + dividend % 26).toString() + columnName
            dividend /= 26
        }
        return columnName
    }

}
