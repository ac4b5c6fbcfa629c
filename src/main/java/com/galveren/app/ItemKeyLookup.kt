package com.galveren.app

import com.galveren.app.data.LocationItem

internal class ItemKeyLookup(itemKey: Function1<LocationItem, Any?>, private val items: List<LocationItem>) : Function1<Int, Any?> {
    private val itemKey: Function1<LocationItem, Any?> = itemKey


    /**
     * Maps a list position to that item's key; an out-of-range position throws.
     */
    override fun invoke(p1: Int): Any? {
        return itemKey(items[p1])
    }
}
