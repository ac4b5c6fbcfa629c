/*
 * Body for heartbeat; Gson writes the fields as client_id and server_ip.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class HeartbeatRequest(
    @SerializedName("client_id") val clientId: String,
    @SerializedName("server_ip") val serverIp: String
)
