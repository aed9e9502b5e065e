package com.example.trackitall.util

/**
 * One row of feiertage_definitionen.csv, fields in column order.
 */
data class HolidayDefinition(
    val name: String,
    val countryCode: String,
    val adminCode: String,     // "ALL" oder Regionalcode
    val adminLevel: Int,       // 1 oder 2, passend zu adminCode1/adminCode2
    val type: String,          // "fixed" oder "easter"
    val rule: String           // "01-01" oder "+1"
)
