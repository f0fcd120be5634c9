package com.zalbebex.tracker

/**
 * One recorded fix. Field names mirror the backend JSON, so LocationResponse reuses it for Gson.
 */
data class LocationHistoryItem(
    val timestamp: String,
    val latitude: Double,
    val longitude: Double
)
