/*
 * Immutable value holding one position's latitude, longitude and speed for the map and speed card.
 */
package com.zalbebex.tracker

data class LiveLocationData(
    val latitude: Double,
    val longitude: Double,
    val speed: Double
)
