/*
 * One decoded proxy server: address, country, type, optional credentials and optional PKCS#12
 * data.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class ProxyItem(
    val ip: String,
    val port: Int,
    val country: String,
    val type: String,
    val username: String?,
    val password: String?,
    @SerializedName("is_premium") val isPremium: Int,
    @SerializedName("active_users") val activeUsers: Int = 0,
    val status: String = "available",
    val secret: String?,
    val identifier: String?,
    @SerializedName("pkcs12_content") val pkcs12Content: String?,
    @SerializedName("pkcs12_password") val pkcs12Password: String?
)
