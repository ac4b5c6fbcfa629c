/*
 * Decoded login reply; token is nullable and is_premium maps to isPremium.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val success: Boolean,
    val token: String?,
    @SerializedName("is_premium") val isPremium: Boolean,
    val error: String?
)
