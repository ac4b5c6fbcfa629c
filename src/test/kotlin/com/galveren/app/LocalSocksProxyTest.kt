/*
 * Each test starts a LocalSocksProxy towards a loopback upstream and connects through it with
 * Java's own SOCKS client. Everything started is pushed onto closeAfter and torn down after the
 * test, whether it passed or not.
 */
package com.galveren.app

import com.galveren.app.data.ProxyItem
import com.galveren.app.proxy.LocalSocksProxy
import com.galveren.app.ui.startLocalProxy
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LocalSocksProxy against Debian's microsocks as the upstream that demands username/password. */
@RunWith(RobolectricTestRunner::class)
class LocalSocksProxyTest {
    private val closeAfter = mutableListOf<() -> Unit>()

    @After fun close() = closeAfter.forEach { it() }

    /**
     * Binding port 0 and closing the socket yields a port that was free a moment ago, for an
     * upstream to take.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun startProxy(upstreamPort: Int): LocalSocksProxy {
        // The credentials match those the upstream is started with below.
        val proxy = LocalSocksProxy(ProxyItem("127.0.0.1", upstreamPort, "DE", "socks5", "user", "secret", 0,
            secret = null, identifier = null, pkcs12Content = null, pkcs12Password = null))
        runBlocking { startLocalProxy(proxy) }
        closeAfter += proxy::stop
        return proxy
    }

    private fun localClient(proxy: LocalSocksProxy) = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", proxy.localPort))

    @Test
    fun fetchesThroughTheUpstreamWithItsCredentials() {
        val upstreamPort = freePort()
        val upstream = ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", "$upstreamPort", "-u", "user", "-P", "secret").start()
        closeAfter += upstream::destroy
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { it.sendResponseHeaders(200, 5); it.responseBody.use { body -> body.write("hello".toByteArray()) } }
        page.start()
        closeAfter += { page.stop(0) }
        val deadline = System.currentTimeMillis() + 5000
        // The upstream starts asynchronously, so a connection is retried every 50 ms until one is
        // accepted, failing after five seconds.
        while (runCatching { Socket("127.0.0.1", upstreamPort).close() }.isFailure) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }

        val proxy = startProxy(upstreamPort)
        // Fetching the page through the local proxy checks both the login to the upstream and the
        // forwarding of data in both directions.
        val text = URL("http://127.0.0.1:${page.address.port}/").openConnection(localClient(proxy)).getInputStream().use { it.readBytes().decodeToString() }
        assertEquals("hello", text)
    }

    @Test
    fun refusedUpstreamGivesTheClientASocksFailure() {
        // Nothing listens on the fresh port, so the upstream connection is refused and the local
        // proxy must answer the client with a SOCKS failure, which Java reports as a
        // SocketException.
        val proxy = startProxy(freePort())
        val error = assertThrows(SocketException::class.java) {
            Socket(localClient(proxy)).use { it.connect(InetSocketAddress("127.0.0.1", 80)) }
        }
        assertTrue(error.message!!, error.message!!.contains("general failure"))
    }
}
