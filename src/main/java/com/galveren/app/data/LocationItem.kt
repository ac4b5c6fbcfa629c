/*
 * One location entry from getLocations: a code with its count.
 */
package com.galveren.app.data

data class LocationItem(
    val code: String,
    val count: Int
)
