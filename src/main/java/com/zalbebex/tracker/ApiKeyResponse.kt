/*
 * Gson maps the key-fetch JSON reply onto these fields; api_key may be null.
 */
package com.zalbebex.tracker

data class ApiKeyResponse(
    val success: Boolean,
    val api_key: String?,
    val message: String?
)
