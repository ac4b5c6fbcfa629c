package com.galveren.app

import com.galveren.app.data.LocationItem

internal class ItemContentTypeLookup(itemContentType: Function1<LocationItem, Any?>, private val items: List<LocationItem>) : Function1<Int, Any?> {
    private val contentType = itemContentType

    /**
     * Maps a list position to that item's content type; an out-of-range position throws.
     */
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
