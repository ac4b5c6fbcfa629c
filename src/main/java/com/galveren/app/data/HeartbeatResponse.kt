/*
 * Decoded heartbeat reply; activeUsers is nullable, so it may be absent.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    val success: Boolean,
    @SerializedName("active_users") val activeUsers: Int?,
    val error: String?
)
