/*
 * Decoded getLocations reply; Gson maps the JSON key is_premium onto isPremium.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class GetLocationsResponse(
    val success: Boolean,
    val locations: List<LocationItem>,
    @SerializedName("is_premium") val isPremium: Boolean,
    val error: String?
)
