/*
 * Keeps a primary DNS string and the last chosen proxy in the app's "settings" preferences
 * DataStore, and exposes each as a Flow that emits again whenever the store changes. Writes are
 * suspend functions and must run from a coroutine; the proxy is stored as Gson JSON under one
 * string key.
 */
package com.galveren.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate sits at top level so every Context shares one DataStore for this file name.
 */
val Context.dataStore by preferencesDataStore(
    name = "settings"
)
class SettingsManager(private val context: Context) {

    companion object {
        val DNS_PRIMARY = stringPreferencesKey("dns_primary")
        val SPLIT_TUNNELING = booleanPreferencesKey("split_tunneling")
        val KILL_SWITCH = booleanPreferencesKey("kill_switch")
        val ALWAYS_ON = booleanPreferencesKey("always_on")
        val PREFERRED_PROTOCOL = stringPreferencesKey("preferred_protocol")
        val SPLIT_TUNNEL_APPS = stringSetPreferencesKey("split_tunnel_apps")
        val LAST_PROXY_DETAILS = stringPreferencesKey("last_proxy_details")
    }

    val dnsPrimary: Flow<String> = context.dataStore.data.map { it[DNS_PRIMARY] ?: "8.8.8.8" }

    suspend fun saveDns(dns: String) {
        context.dataStore.edit { it[DNS_PRIMARY] = dns }
    }

    // The last proxy is stored as JSON; a missing entry yields null
    val lastProxyDetails: Flow<ProxyItem?> = context.dataStore.data.map { prefs ->
        val json = prefs[LAST_PROXY_DETAILS]
        if (json != null) Gson().fromJson(json, ProxyItem::class.java) else null
    }

    // Passing null deletes the key, so lastProxyDetails then emits null instead of the previous
    // proxy.
    suspend fun saveLastProxy(proxy: ProxyItem?) {
        context.dataStore.edit {
            if (proxy != null) {
                it[LAST_PROXY_DETAILS] = Gson().toJson(proxy)
            } else {
                it.remove(LAST_PROXY_DETAILS)
            }
        }
    }
}
