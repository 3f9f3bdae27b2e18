/*
 * Produces one InternetSpeedTestResult on the IO dispatcher. It names the active network's
 * transport, then either times a full HTTP download from the URL in the system property or, when
 * none is set, converts the network's reported downstream bandwidth. The resulting speed is mapped
 * to a recommended video height. Both the transport and the estimate come from the active
 * network's capabilities through ConnectivityManager, and every failure reaches the caller of run
 * as an IOException.
 */
package com.bririro.feature.settings.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Measures the connection's download speed for the buffering recommendation. The system property
 * bririro.speedtest names the download to time; without it the speed is estimated from the
 * network's reported bandwidth.
 */
class InternetSpeedTestRunner @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * The IO dispatcher is used because the download and the connectivity queries block.
     */
    suspend fun run(): InternetSpeedTestResult = withContext(Dispatchers.IO) {
        val transport = currentTransport()
        // A blank property counts as absent, so the estimate path is used.
        val url = System.getProperty(URL_PROPERTY)?.takeIf { it.isNotBlank() }
        // The throw can only fire on the estimate path, because measureDownload returns a value or
        // throws itself.
        val megabits = if (url != null) measureDownload(url) else estimatedMegabits()
            ?: throw IOException("The network reports no bandwidth")
        InternetSpeedTestResult(
            megabitsPerSecond = megabits,
            transport = transport,
            recommendedMaxHeight = recommendedMaxHeight(megabits),
            measuredAtMs = System.currentTimeMillis(),
            estimated = url == null
        )
    }

    private fun measureDownload(url: String): Double {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            // A non-2xx answer throws before any timing starts.
            if (connection.responseCode !in 200..299) throw IOException("Speed test answered HTTP ${connection.responseCode}")
            // Timing starts after the response code is read, so connecting and headers are not
            // counted, only the body.
            val started = System.nanoTime()
            var bytes = 0L
            val buffer = ByteArray(64 * 1024)
            connection.inputStream.use { input ->
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    bytes += read
                }
            }
            // A floor of 1 ms keeps a very fast read from dividing by zero.
            val seconds = ((System.nanoTime() - started) / 1_000_000_000.0).coerceAtLeast(0.001)
            if (bytes == 0L) throw IOException("Speed test downloaded nothing")
            // Bytes to megabits per second: 12,500,000 bytes in 10 s gives 100,000,000 bits / 10 /
            // 1,000,000 = 10.0, which maps to 1080.
            return bytes * 8 / seconds / 1_000_000.0
        } finally {
            // In finally, so the connection is released on a bad status, an empty body or a read
            // error as well.
            connection.disconnect()
        }
    }

    private fun capabilities(): NetworkCapabilities? {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return null
        // May be null, which callers treat as having no network data.
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    private fun estimatedMegabits(): Double? =
        capabilities()?.linkDownstreamBandwidthKbps?.takeIf { it > 0 }?.let { it / 1000.0 }

    private fun currentTransport(): String {
        val capabilities = capabilities() ?: return TRANSPORT_UNKNOWN
        // When several transports are reported, ethernet wins over wifi, and wifi over cellular.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> TRANSPORT_ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TRANSPORT_WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TRANSPORT_CELLULAR
            else -> TRANSPORT_OTHER
        }
    }

    companion object {
        const val URL_PROPERTY = "bririro.speedtest"
        const val TRANSPORT_WIFI = "wifi"
        const val TRANSPORT_ETHERNET = "ethernet"
        const val TRANSPORT_CELLULAR = "cellular"
        const val TRANSPORT_OTHER = "other"
        const val TRANSPORT_UNKNOWN = "unknown"
        private const val TIMEOUT_MS = 15_000

        /**
         * The highest video height the speed carries with room to spare: about 25 Mbps for 4K,
         * 10 for 1080p, 5 for 720p; below that 480p.
         */
        fun recommendedMaxHeight(megabitsPerSecond: Double): Int = when {
            // Thresholds are inclusive: exactly 10.0 gives 1080, while 9.99 falls to 720.
            megabitsPerSecond >= 25.0 -> 2160
            megabitsPerSecond >= 10.0 -> 1080
            megabitsPerSecond >= 5.0 -> 720
            else -> 480
        }
    }
}

/**
 * One speed test: the speed, the network it ran on and the height it recommends.
 */
data class InternetSpeedTestResult(
    val megabitsPerSecond: Double,
    val transport: String,
    val recommendedMaxHeight: Int,
    val measuredAtMs: Long,
    val estimated: Boolean
)
