package com.bririro.stubs

import java.net.ServerSocket
import java.net.Socket

/**
 * The stand-in IPTV server (stubs/iptv-server/server.py) on a free loopback port, started once
 * for the test JVM and stopped with it.
 */
internal object StandInIptvServer {
    val base: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/iptv-server/server.py", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline && process.isAlive) { "The stand-in server did not start" }
            Thread.sleep(50)
        }
        "http://127.0.0.1:$port"
    }
}
