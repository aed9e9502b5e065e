/*
 * Result of a place lookup: a country code plus two nullable admin codes.
 */
package com.example.trackitall.ui.reisezeiten

data class PlaceInfo(
    val countryCode: String,
    val admin1Code: String?,
    val admin2Code: String?
)
