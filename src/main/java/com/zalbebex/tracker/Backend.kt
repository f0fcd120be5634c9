package com.zalbebex.tracker

/**
 * The backend setting: every request of the app is built on this base URL. The Java system
 * property tracker.api.url points it elsewhere (tests and the start use this machine).
 */
object Backend {
    val apiBaseUrl: String
        get() = System.getProperty("tracker.api.url") ?: "https://tracker-api.example/backend/api/"
}
