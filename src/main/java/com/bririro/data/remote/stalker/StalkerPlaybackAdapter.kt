package com.bririro.data.remote.stalker

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerPlaybackBackendHint
import com.bririro.domain.model.StalkerPortalProfile

/**
 * How a play command becomes a URL: through create_link, or as the portal's own play URL for live
 * channels or films.
 */
enum class StalkerPlaybackMode {
    CREATE_LINK,
    PLAY_LIVE_PORTAL,
    PLAY_MOVIE_PORTAL
}

/**
 * What is to be played.
 */
data class StalkerPlaybackDescriptor(
    val contentType: ContentType,
    val itemId: String
)

/**
 * One way of sending a play command. A cmd that names the portal's own stream host
 * ("ffrt http://localhost/ch/1") only plays through create_link; a full URL can be played as the
 * portal gave it.
 */
data class StalkerCommandVariant(
    val cmd: String,
    val playbackMode: StalkerPlaybackMode
) {
    companion object {
        fun forCommand(cmd: String, contentType: ContentType): StalkerCommandVariant {
            val url = StalkerUrlFactory.commandUrl(cmd)
            val mode = when {
                url == null || "://localhost" in url -> StalkerPlaybackMode.CREATE_LINK
                contentType == ContentType.LIVE -> StalkerPlaybackMode.PLAY_LIVE_PORTAL
                else -> StalkerPlaybackMode.PLAY_MOVIE_PORTAL
            }
            return StalkerCommandVariant(cmd, mode)
        }
    }
}

interface StalkerPlaybackAdapter {
    val adapterMode: StalkerPlaybackMode

    fun matches(
        descriptor: StalkerPlaybackDescriptor,
        variant: StalkerCommandVariant,
        portalProfileHint: StalkerPortalProfile,
        preferredMode: StalkerPlaybackMode?,
        backendHint: StalkerPlaybackBackendHint,
        cookieModeHint: StalkerCookieMode,
    ): Boolean

    fun requiresCreateLink(variant: StalkerCommandVariant): Boolean

    fun allowsDirectBypass(variant: StalkerCommandVariant): Boolean
}

/**
 * The app's internal URLs for portal items ("stalker://7/live/12?cmd=…"): a portal stream URL is
 * short-lived, so the catalog keeps this form and playback resolves it.
 */
object StalkerUrlFactory {
    private const val SCHEME = "stalker://"

    fun isInternalStreamUrl(url: String?): Boolean = url?.startsWith(SCHEME) == true

    fun buildInternalStreamUrl(providerId: Long, contentType: ContentType, itemId: String, cmd: String): String =
        "$SCHEME$providerId/${contentType.name.lowercase()}/${android.net.Uri.encode(itemId)}?cmd=${android.net.Uri.encode(cmd)}"

    fun parseInternalStreamUrl(streamUrl: String?): StalkerStreamToken? {
        if (!isInternalStreamUrl(streamUrl)) return null
        val uri = android.net.Uri.parse(streamUrl)
        val providerId = uri.host?.toLongOrNull() ?: return null
        val segments = uri.pathSegments
        if (segments.size < 2) return null
        val contentType = ContentType.entries.firstOrNull { it.name.equals(segments[0], ignoreCase = true) } ?: return null
        return StalkerStreamToken(providerId, contentType, segments[1], uri.getQueryParameter("cmd").orEmpty())
    }

    /**
     * The URL inside a play command: "ffmpeg http://host/x.ts" gives "http://host/x.ts".
     */
    fun commandUrl(cmd: String): String? =
        cmd.trim().split(' ').lastOrNull { it.startsWith("http://") || it.startsWith("https://") }
}
