/*
 * The first access to TestApi in a JVM builds the server and its two collections; later sandboxes
 * find them under the property key and only cast them back.
 */
package com.galveren.app

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One local HTTP server per test JVM in place of the API server: it answers each path with the
 * JSON put in [answers] and records each request as "METHOD uri body" in [requests]. It is kept in
 * the system properties, so that tests in every Robolectric sandbox share it, as RetrofitClient's
 * base URL (read once) is shared.
 */
@Suppress("UNCHECKED_CAST")
object TestApi {
    private val shared = System.getProperties().getOrPut("galveren.test.api") {
        val answers = ConcurrentHashMap<String, String>()
        val requests = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            // Trimming drops the trailing space of a request without a body, giving lines such as
            // "GET /api/get_locations.php".
            requests.add("${exchange.requestMethod} ${exchange.requestURI} $body".trim())
            // Answers are looked up by path alone, ignoring the query; a path with no stored
            // answer gets an empty JSON object.
            val answer = (answers[exchange.requestURI.path] ?: "{}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
        // The base URL is set as soon as the server listens, before any test can make
        // RetrofitClient read it.
        System.setProperty("galveren.api.url", "http://127.0.0.1:${server.address.port}/")
        listOf(answers, requests)
    } as List<Any>
    val answers = shared[0] as MutableMap<String, String>
    val requests = shared[1] as MutableList<String>

    /**
     * Canned replies that tests reuse: two locations, and one proxy record.
     */
    const val LOCATIONS = """{"success":true,"is_premium":false,"locations":[{"code":"DE","count":2},{"code":"NL","count":1}]}"""
    const val PROXY = """{"ip":"127.0.0.1","port":1080,"country":"DE","type":"socks5","username":"user","password":"pass","is_premium":0,"active_users":3,"status":"available"}"""
}
