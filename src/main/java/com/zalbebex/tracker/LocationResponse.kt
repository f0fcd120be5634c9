package com.zalbebex.tracker

/**
 * Device-location reply: a success flag and the device's latest fix, null when it has none.
 */
data class LocationResponse(
    val success: Boolean,
    val location: LocationHistoryItem?
)
