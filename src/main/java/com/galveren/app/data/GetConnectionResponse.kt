/*
 * Decoded getConnection reply; proxy and error may each be absent.
 */
package com.galveren.app.data

data class GetConnectionResponse(
    val success: Boolean,
    val proxy: ProxyItem?,
    val error: String?
)
