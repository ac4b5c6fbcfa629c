/*
 * Gives every lazy list item the same content type, null.
 */
package com.galveren.app

internal object DefaultItemContentType: (Any?) -> Any? {
     /**
      * Returns null for every input and ignores the argument.
      */
     override fun invoke(item: Any?): Any? {
        return null
    }
}
