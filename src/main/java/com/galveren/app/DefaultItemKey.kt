package com.galveren.app

internal object DefaultItemKey: Function1<Any?, Any?> {
     /**
      * Returns null for every input and ignores the argument.
      */
     override fun invoke(index: Any?): Any? {
        return null
    }
}
