/*
 * Turns a per-item content-type function into an index-based one by reading the item at that
 * index.
 */
package com.galveren.app

import com.galveren.app.data.LocationItem

internal class ItemContentTypeLookup(private val contentType: (LocationItem) -> Any?, private val items: List<LocationItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
