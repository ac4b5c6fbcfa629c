/*
 * Maps a list index to the key that the given function computes for that item.
 */
package com.galveren.app

import com.galveren.app.data.LocationItem

internal class ItemKeyLookup(private val itemKey: (LocationItem) -> Any?, private val items: List<LocationItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemKey(items[index])
    }
}
