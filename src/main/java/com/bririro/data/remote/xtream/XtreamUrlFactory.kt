package com.bririro.data.remote.xtream

import android.net.Uri
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackTransportPolicy
import com.bririro.domain.provider.PlaybackObservation

/**
 * The Xtream Codes addresses: player_api.php and xmltv.php with the account in the query, and
 * the stream paths ({server}/live/{user}/{password}/{id}.ts). The catalog keeps an internal form
 * without the credentials ("xtream://7/live/12.ts"), which playback turns into the stream path.
 */
object XtreamUrlFactory {
    private const val SCHEME = "xtream://"

    fun buildPlayerApiUrl(
        serverUrl: String,
        username: String,
        password: String,
        action: String? = null,
        extraParams: Map<String, String> = emptyMap()
    ): String {
        val builder = Uri.parse("${normalizeServerUrl(serverUrl)}/player_api.php").buildUpon()
            .appendQueryParameter("username", username)
            .appendQueryParameter("password", password)
        action?.let { builder.appendQueryParameter("action", it) }
        extraParams.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build().toString()
    }

    fun buildXmltvUrl(serverUrl: String, username: String, password: String): String =
        Uri.parse("${normalizeServerUrl(serverUrl)}/xmltv.php").buildUpon()
            .appendQueryParameter("username", username)
            .appendQueryParameter("password", password)
            .build().toString()

    fun buildStreamUrl(
        serverUrl: String,
        username: String,
        password: String,
        contentType: ContentType,
        streamId: Long,
        containerExtension: String?
    ): String {
        val (section, defaultExtension) = when (contentType) {
            ContentType.LIVE -> "live" to "ts"
            ContentType.SERIES, ContentType.SERIES_EPISODE -> "series" to "mp4"
            ContentType.MOVIE, ContentType.VOD -> "movie" to "mp4"
        }
        val extension = containerExtension?.trim()?.trimStart('.')?.ifBlank { null } ?: defaultExtension
        return "${normalizeServerUrl(serverUrl)}/$section/${Uri.encode(username)}/${Uri.encode(password)}/$streamId.$extension"
    }

    fun buildInternalStreamUrl(providerId: Long, contentType: ContentType, streamId: Long, containerExtension: String?): String =
        "$SCHEME$providerId/${contentType.name.lowercase()}/$streamId" + (containerExtension?.ifBlank { null }?.let { ".$it" } ?: "")

    fun isInternalStreamUrl(url: String?): Boolean = url?.startsWith(SCHEME) == true

    /**
     * The provider, content type, stream id and extension of an internal URL; null for any other.
     */
    fun parseInternalStreamUrl(url: String?): XtreamStreamToken? {
        if (!isInternalStreamUrl(url)) return null
        val parts = url!!.removePrefix(SCHEME).split('/')
        if (parts.size != 3) return null
        val providerId = parts[0].toLongOrNull() ?: return null
        val contentType = ContentType.entries.firstOrNull { it.name.equals(parts[1], ignoreCase = true) } ?: return null
        val streamId = parts[2].substringBefore('.').toLongOrNull() ?: return null
        return XtreamStreamToken(providerId, contentType, streamId, parts[2].substringAfter('.', "").ifBlank { null })
    }

    /**
     * The server address without trailing slashes or a player_api.php the user pasted with it.
     */
    fun normalizeServerUrl(serverUrl: String): String =
        serverUrl.trim().substringBefore('?').removeSuffix("/player_api.php").trimEnd('/')
}

data class XtreamStreamToken(
    val providerId: Long,
    val contentType: ContentType,
    val streamId: Long,
    val containerExtension: String?
)

/**
 * A playable URL with what the player needs to open it.
 */
data class ResolvedStreamUrl(
    val url: String,
    val expirationTime: Long? = null,
    val containerExtension: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val userAgent: String? = null,
    val playbackTransportPolicy: PlaybackTransportPolicy = PlaybackTransportPolicy.DEFAULT,
    val allowInvalidSsl: Boolean = false,
    val proxyHost: String? = null,
    val proxyPort: Int? = null,
    val observations: List<PlaybackObservation> = emptyList()
)

/**
 * When a tokenised stream URL stops working, from its expiry parameter (seconds or milliseconds
 * since the epoch, as "expires", "exp" or "e"); null when it names none.
 */
internal fun extractStreamExpirationTime(url: String): Long? {
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
    val raw = listOf("expires", "exp", "e").firstNotNullOfOrNull { name ->
        runCatching { uri.getQueryParameter(name) }.getOrNull()?.toLongOrNull()
    } ?: return null
    return if (raw < 100_000_000_000L) raw * 1000 else raw
}
