/*
 * Decoded getProxies reply: the premium flag plus a list of ProxyItem.
 */
package com.galveren.app.data

import com.google.gson.annotations.SerializedName

data class ProxyResponse(
    val success: Boolean,
    @SerializedName("is_premium") val isPremium: Boolean,
    val proxies: List<ProxyItem>
)
