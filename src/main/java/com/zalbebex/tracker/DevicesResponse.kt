/*
 * Pairs a success flag with a list of Device values as one immutable result.
 */
package com.zalbebex.tracker

data class DevicesResponse(
    val success: Boolean,
    val devices: List<Device>
)
