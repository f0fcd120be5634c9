/*
 * Immutable value holding a user's name, email and mobile strings, compared by content.
 */
package com.zalbebex.tracker

data class UserData(
    val name: String,
    val email: String,
    val mobile: String
)
