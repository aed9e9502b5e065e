/*
 * Evaluates an arithmetic string by recursive descent: parseExpression handles + and -, parseTerm
 * * and /, parseFactor signs, parentheses and numbers, so "2+3*4" gives 14.0. Callers start with
 * parse(), which reads the first character. pos and ch are a shared cursor, so a second parse() on
 * the same instance starts past the end and throws.
 */
package com.example.trackitall.ui.testlayout

class SimpleMathParser(val s: String) {
    var pos = -1
    var ch = 0

    fun nextChar() {
        // Past the end ch becomes -1, which matches no token and so ends every loop.
        ch = if (++pos < s.length) s[pos].code else -1
    }

    fun eat(charToEat: Int): Boolean {
        // Spaces before each token are skipped here, and every token check starts with eat, so
        // whitespace between tokens is ignored.
        while (ch == ' '.code) nextChar()
        if (ch == charToEat) {
            nextChar()
            return true
        }
        return false
    }

    fun parse(): Double {
        nextChar()
        val x = parseExpression()
        // Unread input is an error, e.g. "1)" throws on ')'.
        if (pos < s.length) throw RuntimeException("Unexpected: " + s[pos])
        return x
    }

    fun parseExpression(): Double {
        var x = parseTerm()
        while (true) {
            x = if (eat('+'.code)) x + parseTerm() // addition
            else if (eat('-'.code)) x - parseTerm() // subtraction
            else return x
        }
    }

    fun parseTerm(): Double {
        var x = parseFactor()
        while (true) {
            x = if (eat('*'.code)) x * parseFactor() // multiplication
            else if (eat('/'.code)) x / parseFactor() // division
            else return x
        }
    }

    fun parseFactor(): Double {
        if (eat('+'.code)) return parseFactor() // unary plus
        if (eat('-'.code)) return -parseFactor() // unary minus

        val x: Double
        val startPos = pos
        if (eat('('.code)) { // parentheses
            x = parseExpression()
            // The closing parenthesis is taken if present; without it parsing goes on, so "(1+2"
            // gives 3.0.
            eat(')'.code)
        } else if ((ch in '0'.code..'9'.code) || ch == '.'.code) { // numbers
            while ((ch in '0'.code..'9'.code) || ch == '.'.code) nextChar()
            // startPos is taken after eat skipped spaces, so " 12" yields exactly "12".
            x = s.substring(startPos, pos).toDouble()
        } else {
            throw RuntimeException("Unexpected: " + ch.toChar())
        }
        return x
    }
}
