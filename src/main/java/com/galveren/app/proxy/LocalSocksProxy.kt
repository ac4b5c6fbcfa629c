/*
 * Runs a local SOCKS5 server that takes unauthenticated CONNECT requests and forwards each one
 * through the upstream SOCKS5 proxy, sending its username and password when the upstream asks.
 * start() binds a listening socket and launches an accept loop on Dispatchers.IO. Each accepted
 * client gets its own coroutine running handleClient, which replays the client's request to the
 * upstream, relays the upstream's reply and then pipes bytes both ways. openSockets is shared by
 * the accept loop, the handlers and stop(), so stop() can close the listener and every live
 * connection together.
 */
package com.galveren.app.proxy

import android.util.Log
import com.galveren.app.data.ProxyItem
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalSocksProxy(private val upstreamProxy: ProxyItem) {
    private var serverSocket: ServerSocket? = null
    private val isRunning = AtomicBoolean(false)
    // Client and upstream sockets of the connections being served, closed by stop()
    private val openSockets = ConcurrentHashMap.newKeySet<Socket>()
    /**
     * Stays 0 until start() binds the listener, and keeps its last value after stop().
     */
    var localPort: Int = 0
        private set

    fun start() {
        if (isRunning.get()) return
        
        try {
            // Port 0 lets the system pick a free port, with a backlog of 50 pending connections.
            serverSocket = ServerSocket(0, 50, InetAddress.getByName(""))
            localPort = serverSocket!!.localPort
            // Set only after binding succeeds, so a failed start leaves start() callable again.
            isRunning.set(true)
            Log.d("LocalSocksProxy", "Started on 127.0.0.1:$localPort forwarding to ${upstreamProxy.ip}:${upstreamProxy.port}")
            
            GlobalScope.launch(Dispatchers.IO) {
                while (isRunning.get()) {
                    try {
                        // Once stop() closes the listener, accept() throws and isRunning is false,
                        // so the error is not logged and the loop ends.
                        val client = serverSocket?.accept() ?: break
                        openSockets.add(client)
                        launch { handleClient(client) }
                    } catch (e: Exception) {
                        if (isRunning.get()) Log.e("LocalSocksProxy", "Accept error", e)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("LocalSocksProxy", "Failed to start", e)
            // Closes anything partly opened before the exception goes back to the caller.
            stop()
            throw e
        }
    }

    fun stop() {
        isRunning.set(false)
        try { serverSocket?.close() } catch (e: Exception) {}
        serverSocket = null
        // Closing these makes blocked reads in the handlers throw, so their finally blocks run and
        // remove the entries.
        openSockets.forEach { try { it.close() } catch (e: Exception) {} }
    }

    private suspend fun handleClient(client: Socket) = withContext(Dispatchers.IO) {
        var remote: Socket? = null
        try {
            client.soTimeout = 30000
            val clientIn = client.getInputStream()
            val clientOut = client.getOutputStream()
            
            val ver = clientIn.read()
            if (ver != 5) return@withContext
            val nMethods = clientIn.read()
            val methods = ByteArray(nMethods)
            readFully(clientIn, methods, nMethods)
            
            // Answers version 5 with method 0 (no authentication), whatever methods the client
            // offered.
            clientOut.write(byteArrayOf(5, 0))
            clientOut.flush()
            
            val ver2 = clientIn.read()
            val cmd = clientIn.read()
            val rsv = clientIn.read()
            val atyp = clientIn.read()
            
            // Only CONNECT (command 1) is served, and anything else is dropped without a reply.
            if (ver2 != 5 || cmd != 1) return@withContext
            
            // Rebuilds the client's request byte for byte. For domain "a.io" and port 443 it holds
            // 5,1,0,3,4,'a','.','i','o',1,187, because 443 is 0x01BB.
            val targetInfo = ByteArrayOutputStream()
            targetInfo.write(byteArrayOf(5, 1, 0, atyp.toByte()))
            
            when (atyp) {
                1 -> { val b = ByteArray(4); readFully(clientIn, b, 4); targetInfo.write(b) }
                3 -> { val len = clientIn.read(); targetInfo.write(len); val b = ByteArray(len); readFully(clientIn, b, len); targetInfo.write(b) }
                4 -> { val b = ByteArray(16); readFully(clientIn, b, 16); targetInfo.write(b) }
            }
            val p1 = clientIn.read(); val p2 = clientIn.read()
            targetInfo.write(p1); targetInfo.write(p2)
            
            try {
                remote = Socket().also { openSockets.add(it) }
                remote.connect(InetSocketAddress(upstreamProxy.ip, upstreamProxy.port), 10000)
                remote.soTimeout = 30000
            } catch (e: Exception) {
                // Reply code 1 (general failure) with a zeroed IPv4 address and port.
                clientOut.write(byteArrayOf(5, 1, 0, 1, 0, 0, 0, 0, 0, 0))
                clientOut.flush()
                return@withContext
            }
            
            val rIn = remote.getInputStream()
            val rOut = remote.getOutputStream()
            
            // Offers the upstream a single method, 2 (username/password). A chosen method of 0
            // skips the auth branch below.
            rOut.write(byteArrayOf(5, 1, 2))
            rOut.flush()
            val sVer = rIn.read(); val sMet = rIn.read()
            
            if (sMet == 2) {
                val user = upstreamProxy.username ?: ""
                val pass = upstreamProxy.password ?: ""
                val uB = user.toByteArray(); val pB = pass.toByteArray()
                // Laid out as version 1, username length, username, password length, password,
                // with each length stored in one byte.
                val auth = ByteArray(3 + uB.size + pB.size)
                auth[0] = 1; auth[1] = uB.size.toByte()
                System.arraycopy(uB, 0, auth, 2, uB.size)
                auth[2+uB.size] = pB.size.toByte()
                System.arraycopy(pB, 0, auth, 3+uB.size, pB.size)
                rOut.write(auth); rOut.flush()
                
                // The first byte is the sub-negotiation version and is ignored. The second is the
                // status, where 0 means success.
                rIn.read()
                if (rIn.read() != 0) throw Exception("Auth Failed")
            } else if (sMet == 255) {
                throw Exception("No acceptable methods")
            }
            
            rOut.write(targetInfo.toByteArray()); rOut.flush()
            
            val rv1 = rIn.read(); val rv2 = rIn.read(); val rv3 = rIn.read(); val ratyp = rIn.read()
            // The upstream's reply is forwarded unchanged, so the client sees the upstream's reply
            // code and bound address.
            clientOut.write(rv1); clientOut.write(rv2); clientOut.write(rv3); clientOut.write(ratyp)
            
            when (ratyp) {
                1 -> { val b = ByteArray(4); readFully(rIn, b, 4); clientOut.write(b) }
                3 -> { val len = rIn.read(); clientOut.write(len); val b = ByteArray(len); readFully(rIn, b, len); clientOut.write(b) }
                4 -> { val b = ByteArray(16); readFully(rIn, b, 16); clientOut.write(b) }
            }
            val rp1 = rIn.read(); val rp2 = rIn.read()
            clientOut.write(rp1); clientOut.write(rp2)
            clientOut.flush()
            
            // The client has already received the error reply, and finally closes both sockets.
            if (rv2 != 0) return@withContext
            
            // Pipe data in both directions
            client.soTimeout = 0     // Disable Read Timeout for Stream
            remote.soTimeout = 0     // Disable Read Timeout for Stream

            val jobToServer = launch {
                try {
                    copyStream(clientIn, rOut)
                } catch (e: Exception) {
                    // Ignore
                } finally {
                    // Half-closes the upstream when the client stops sending, so the reply
                    // direction can keep flowing until it ends too.
                    try { remote?.shutdownOutput() } catch (e: Exception) { remote?.close() }
                }
            }

            val jobToClient = launch {
                try {
                    copyStream(rIn, clientOut)
                } catch (e: Exception) {
                    // Ignore
                } finally {
                    try { client.shutdownOutput() } catch (e: Exception) { client.close() }
                }
            }

            // Waits for both directions before finally closes the sockets.
            jobToServer.join()
            jobToClient.join()
            
        } catch (e: Exception) {
            Log.e("LocalSocksProxy", "Error: ${e.message}")
            if (client.isClosed) return@withContext
        } finally {
            // Runs on every exit path, so each socket is closed and removed from openSockets
            // exactly here.
            try { client.close() } catch (e: Exception) {}
            try { remote?.close() } catch (e: Exception) {}
            openSockets.remove(client); remote?.let { openSockets.remove(it) }
        }
    }

    /**
     * Loops because read may return fewer bytes than asked, and throws if the stream ends before
     * len bytes arrive.
     */
    private fun readFully(input: java.io.InputStream, buffer: ByteArray, len: Int) {
        var read = 0
        while (read < len) {
            val count = input.read(buffer, read, len - read)
            if (count == -1) throw Exception("Unexpected EOF")
            read += count
        }
    }

    private fun copyStream(input: java.io.InputStream, output: java.io.OutputStream) {
        val buffer = ByteArray(32768)
        var bytesRead: Int
        // blocking read is fine on Dispatchers.IO
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
            // Flushing each chunk keeps interactive traffic from waiting in a buffer.
            output.flush()
        }
    }
}
