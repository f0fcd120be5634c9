/*
 * Holds one tracked device's identity, contact details, status and optional last-update text.
 */
package com.zalbebex.tracker

data class Device(
    val tracker_id: String,
    val name: String,
    val email: String,
    val status: String,
    val last_update: String?
)
