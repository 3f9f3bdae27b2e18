/*
 * Fetches channel details, the list of selectable sources and a playback stream for a live channel
 * from one HTTPS gateway, parsing each reply as JSON. Each public call checks its ids against
 * fixed patterns before building a path, then goes through request, which runs on the IO
 * dispatcher. The expected order is options to list sources, a user choice, then playback with
 * that source id.
 */
package com.bririro.app.himanoon

import android.net.Uri
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object HimanoonGatewayClient {
    data class Choice(val id: String, val label: String, val quality: String, val kind: String)
    data class Stream(val url: String, val type: String, val sourceId: String)
    data class ChannelInfo(
        val name: String,
        val group: String,
        val logo: String,
        val description: String,
    )

    const val BASE = "https://api.gateway-host.example"
    /**
     * Ids must be the prefix plus exactly the stated count of lowercase hex digits, and matches()
     * requires the whole string to fit, so uppercase digits or trailing characters fail.
     */
    private val validChannel = Regex("ch_[0-9a-f]{20}")
    private val validSource = Regex("src_[0-9a-f]{24}")

    suspend fun channelInfo(channelId: String): ChannelInfo {
        if (!channelId.matches(validChannel)) throw IllegalArgumentException("Invalid channel")
        // getJSONObject throws when "channel" is absent, while optString turns each missing field
        // into an empty string.
        val j = request("/api/v1/live/channels/$channelId").getJSONObject("channel")
        val logo = j.optString("logo")
        return ChannelInfo(
            name = j.optString("name").take(120),
            group = j.optString("group").take(120),
            logo = if (logo.matches(Regex("https://api\\.gateway-host\\.example/channel-logos/[a-z0-9-]+\\.(?:png|svg)"))) logo else "",
            description = j.optString("description").take(180),
        )
    }

    private suspend fun request(path: String): JSONObject = withContext(Dispatchers.IO) {
        val connection = URL(BASE + path).openConnection() as HttpURLConnection
        try {
            connection.apply {
                // Redirects are not followed, so a 3xx reply reaches the non-200 check below and
                // throws.
                requestMethod = "GET"; connectTimeout = 12_000; readTimeout = 12_000; instanceFollowRedirects = false
                setRequestProperty("Accept", "application/json")
            }
            val code = connection.responseCode
            if (code != 200) throw IllegalArgumentException("Gateway HTTP $code")
            val bytes = connection.inputStream.use { input ->
                val out = ByteArrayOutputStream(); val buffer = ByteArray(8192)
                // The size check runs before each write, so a chunk that would push the total past
                // 262,144 bytes throws even when earlier chunks fitted.
                while (true) { val n = input.read(buffer); if (n < 0) break; if (out.size() + n > 262_144) throw IllegalArgumentException("Gateway response too large"); out.write(buffer, 0, n) }
                out.toByteArray()
            }
            JSONObject(String(bytes, Charsets.UTF_8))
        } finally { connection.disconnect() }
    }

    suspend fun options(channelId: String): List<Choice> {
        if (!channelId.matches(validChannel)) throw IllegalArgumentException("Invalid channel")
        val root = request("/api/v1/live/channels/$channelId/sources")
        // A reply without manualSelection set to true is refused rather than treated as an empty
        // list.
        if (!root.optBoolean("manualSelection")) throw IllegalArgumentException("Manual source selection is required")
        val values = root.getJSONArray("sources")
        return buildList {
            for (i in 0 until values.length()) {
                // Skipped entries still advance i, so the default label for index 2 ends in 3 even
                // if earlier entries were dropped.
                val o = values.optJSONObject(i) ?: continue
                val id = o.optString("id")
                if (!id.matches(validSource)) continue
                add(Choice(id, o.optString("label", "مصدر ${i + 1}").take(70), o.optString("quality", "Unknown").take(30), o.optString("type", "hls")))
            }
        }
    }

    suspend fun playback(channelId: String, sourceId: String): Stream {
        if (!channelId.matches(validChannel) || !sourceId.matches(validSource)) throw IllegalArgumentException("Invalid source selection")
        // sourceId has already matched validSource, so encoding leaves it unchanged.
        val root = request("/api/v1/live/channels/$channelId/playback?sourceId=${URLEncoder.encode(sourceId, "UTF-8")}")
        val playback = root.getJSONObject("playback")
        if (playback.optString("sourceId") != sourceId) throw IllegalArgumentException("Gateway selected a different source")
        val stream = playback.getJSONObject("stream")
        val url = stream.getString("url")
        val parsed = URI(url)
        // Hosts are compared exactly, so subdomains fail; a URL with no scheme also fails here,
        // because Kotlin's nullable equals returns false for a null scheme.
        if (!parsed.scheme.equals("https", true) || parsed.host !in setOf("tvapp.example", "api.gateway-host.example") || parsed.rawUserInfo != null || parsed.rawFragment != null) throw IllegalArgumentException("Untrusted playback URL")
        val type = stream.optString("type", "hls")
        if (type != "hls") throw IllegalArgumentException("Only HLS is supported for this Gateway integration")
        // Only the /play/s/<token>/root endpoint is accepted, unless the URL points at the API host itself.
        val path = parsed.path
        if ((path == null || !path.matches(Regex("/play/s/[A-Za-z0-9_-]+/root"))) && parsed.host != "api.gateway-host.example") {
            throw IllegalArgumentException("Unexpected HLS playback endpoint")
        }
        val preferredUrl = Uri.parse(url).buildUpon().appendQueryParameter("format", "m3u8").build().toString()
        return Stream(preferredUrl, type, sourceId)
    }
}
