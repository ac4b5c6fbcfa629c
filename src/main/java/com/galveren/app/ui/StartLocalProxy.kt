/*
 * Starts the given LocalSocksProxy; because it is a suspend function, it must run inside a
 * coroutine.
 */
package com.galveren.app.ui

import com.galveren.app.proxy.LocalSocksProxy

/** Запускает локальный прокси. */
internal suspend fun startLocalProxy(localProxy: LocalSocksProxy) {
    localProxy.start()
}
