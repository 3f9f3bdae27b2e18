/*
 * Serves a one-page HTTP form on the local network so a phone can fill in the setup fields. An
 * accept thread hands each connection to its own daemon thread. That thread reads the request line
 * and headers and returns the form for any request that is not a POST. For a POST, it decodes the
 * url-encoded body, keeps only known field names and passes them to onFields on that client
 * thread. start returns the URL to show; stop closes the socket, which ends the accept loop.
 */
package com.bririro.feature.provider.setup

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * A small web page on the local network through which a phone fills the setup form: GET / gives
 * the form, a POST of it hands its fields on. It listens on all interfaces at a free port and gives
 * the address a phone on the same network opens.
 */
internal class PhonePairingServer(
    private val onFields: (Map<String, String>) -> Unit
) {
    /**
     * Volatile because stop may run on a different thread from start.
     */
    @Volatile
    private var socket: ServerSocket? = null

    fun start(): String {
        // Port 0 lets the system choose a free port, and 8 is the backlog of pending connections.
        val server = ServerSocket(0, 8, InetAddress.getByName("0.0.0.0"))
        socket = server
        thread(name = "phone-pairing", isDaemon = true) {
            while (!server.isClosed) {
                // accept throws once stop closes the socket; that becomes null and ends the loop.
                val client = runCatching { server.accept() }.getOrNull() ?: break
                // Each client gets its own thread, and use closes its socket after the reply.
                // Exceptions are swallowed, so one bad request does not stop the server.
                thread(name = "phone-pairing-client", isDaemon = true) { runCatching { client.use(::answer) } }
            }
        }
        return "http://${localAddress()}:${server.localPort}/"
    }

    fun stop() {
        runCatching { socket?.close() }
        socket = null
    }

    private fun answer(client: Socket) {
        val input = client.getInputStream().bufferedReader(Charsets.UTF_8)
        // A connection that closes before sending a request line gets no reply.
        val requestLine = input.readLine() ?: return
        var contentLength = 0
        // Headers are read up to the blank line. Only Content-Length is used, and a value that
        // does not parse counts as 0.
        while (true) {
            val header = input.readLine() ?: break
            if (header.isEmpty()) break
            if (header.startsWith("Content-Length:", ignoreCase = true)) contentLength = header.substringAfter(':').trim().toIntOrNull() ?: 0
        }
        val page = if (requestLine.startsWith("POST")) {
            // Reads up to Content-Length characters into the body, never more than MAX_BODY.
            val body = CharArray(contentLength.coerceAtMost(MAX_BODY)).also { input.read(it) }.concatToString()
            // Splits the body on '&', drops pairs without '=', URL-decodes both sides and keeps
            // only names in FIELDS. For example, "name=My+TV&x=1" gives {name=My TV}. A repeated
            // name keeps its last value.
            val fields = body.split('&').filter { '=' in it }.associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('='), "UTF-8")
            }.filterKeys { it in FIELDS }
            // onFields runs on this client thread, not on the UI thread.
            onFields(fields)
            "<p>Sent. Check your TV.</p>"
        } else {
            FORM
        }
        val bytes = "<!DOCTYPE html><html><head><meta name=viewport content=\"width=device-width\"><title>BririRo</title></head><body>$page</body></html>"
            .toByteArray(Charsets.UTF_8)
        client.getOutputStream().apply {
            // Content-Length is the UTF-8 byte count, not the string length. Connection: close
            // matches closing the socket after this one reply.
            write("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    /**
     * Picks the first site-local IPv4 address of an interface that is up and not loopback. If
     * there is none, or enumeration throws, it returns 127.0.0.1.
     */
    private fun localAddress(): String = runCatching {
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
            ?.hostAddress
    }.getOrNull() ?: "127.0.0.1"

    private companion object {
        const val MAX_BODY = 8192
        val FIELDS = setOf("name", "server", "username", "password", "mac", "m3u")
        /**
         * Builds one input per entry of FIELDS, in set order, each named after its field; only the
         * password input is masked.
         */
        val FORM = "<form method=post>" + FIELDS.joinToString("") { field ->
            "<p><label>$field<br><input name=$field${if (field == "password") " type=password" else ""}></label></p>"
        } + "<button>Send to TV</button></form>"
    }
}
