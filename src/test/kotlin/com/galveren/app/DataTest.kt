/*
 * Checks how RetrofitClient's API maps requests and replies, with TestApi as the server. Each test
 * stores a canned reply for a path, makes one call, then checks the recorded request line and the
 * parsed fields. The last test round-trips a proxy through SettingsManager instead.
 */
package com.galveren.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galveren.app.data.HeartbeatRequest
import com.galveren.app.data.RetrofitClient
import com.galveren.app.data.SettingsManager
import com.google.gson.Gson
import com.galveren.app.data.ProxyItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * The answer is stored before the call because the server looks it up on each request;
     * runBlocking waits for the suspending call.
     */
    private fun <T> call(path: String, answer: String, request: suspend () -> T): T {
        TestApi.answers[path] = answer
        return runBlocking { request() }
    }

    @Test
    fun getProxiesMapsTheServersProxies() {
        val response = call("/api/get_proxies.php", """{"success":true,"is_premium":true,"proxies":[${TestApi.PROXY}]}""") {
            RetrofitClient.api.getProxies()
        }
        assertEquals("GET /api/get_proxies.php", TestApi.requests.last())
        assertEquals(true, response.isPremium)
        val proxy = response.proxies.single()
        // Snake-case keys such as active_users arrive as camel-case fields.
        assertEquals(listOf("127.0.0.1", 1080, "DE", "user", "pass", 3), listOf(proxy.ip, proxy.port, proxy.country, proxy.username, proxy.password, proxy.activeUsers))
    }

    @Test
    fun getLocationsMapsCodesAndCounts() {
        val response = call("/api/get_locations.php", TestApi.LOCATIONS) { RetrofitClient.api.getLocations() }
        assertEquals("GET /api/get_locations.php", TestApi.requests.last())
        // The order of the locations in the reply is kept.
        assertEquals(listOf("DE" to 2, "NL" to 1), response.locations.map { it.code to it.count })
    }

    @Test
    fun getConnectionSendsTheCountryOnlyWhenGiven() {
        val answer = """{"success":true,"proxy":${TestApi.PROXY}}"""
        assertEquals("DE", call("/api/get_connection.php", answer) { RetrofitClient.api.getConnection("DE") }.proxy!!.country)
        assertEquals("GET /api/get_connection.php?country=DE", TestApi.requests.last())
        // Called with no country, the request carries no query string, and a refusal still parses
        // with its error text.
        val none = call("/api/get_connection.php", """{"success":false,"proxy":null,"error":"none"}""") { RetrofitClient.api.getConnection() }
        assertEquals("GET /api/get_connection.php", TestApi.requests.last())
        assertEquals("none", none.error)
    }

    @Test
    fun heartbeatPostsClientAndServer() {
        val response = call("/api/heartbeat.php", """{"success":true,"active_users":4}""") {
            RetrofitClient.api.heartbeat(HeartbeatRequest("c1", "127.0.0.2"))
        }
        // The request body is sent as JSON with snake-case keys, and the reply's active_users is
        // read back.
        assertEquals("""POST /api/heartbeat.php {"client_id":"c1","server_ip":"127.0.0.2"}""", TestApi.requests.last())
        assertEquals(4, response.activeUsers)
    }

    @Test
    fun settingsManagerSavesReadsAndClearsTheLastProxy() = runBlocking {
        val settings = SettingsManager(ApplicationProvider.getApplicationContext<Context>())
        val proxy = Gson().fromJson(TestApi.PROXY, ProxyItem::class.java)
        settings.saveLastProxy(proxy)
        assertEquals(proxy, settings.lastProxyDetails.first())
        // Saving null clears the stored proxy, so reading it back gives null.
        settings.saveLastProxy(null)
        assertNull(settings.lastProxyDetails.first())
    }
}
