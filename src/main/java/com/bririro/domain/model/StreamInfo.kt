package com.bririro.domain.model

/**
 * Everything the player needs to open a stream: the URL plus the headers, user agent, proxy and
 * DRM that go with it. expirationTime is epoch milliseconds for URLs that stop working, or null.
 */
data class StreamInfo(
    val url: String,
    val title: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val userAgent: String? = null,
    val streamType: StreamType = StreamType.UNKNOWN,
    val containerExtension: String? = null,
    val transportPolicy: PlaybackTransportPolicy = PlaybackTransportPolicy.DEFAULT,
    val allowInvalidCertificates: Boolean = false,
    val proxyHost: String? = null,
    val proxyPort: Int? = null,
    val expirationTime: Long? = null,
    val drmInfo: DrmInfo? = null
)

enum class StreamType {
    HLS,
    DASH,
    MPEG_TS,
    PROGRESSIVE,
    UNKNOWN;

    companion object {
        /**
         * m3u8 is HLS, mpd DASH and ts MPEG-TS; any other extension is a progressive file, and a
         * missing one is UNKNOWN. Case and a leading dot are ignored.
         */
        fun fromContainerExtension(extension: String?): StreamType =
            when (extension?.trim()?.removePrefix(".")?.lowercase()) {
                null, "" -> UNKNOWN
                "m3u8", "m3u" -> HLS
                "mpd" -> DASH
                "ts" -> MPEG_TS
                else -> PROGRESSIVE
            }
    }
}

/**
 * How the player's connection treats the stream's transport. DEFAULT follows the app's network
 * security rules.
 */
enum class PlaybackTransportPolicy {
    DEFAULT
}

/**
 * DRM for a stream: either a license server (licenseUrl) or a ClearKey license given inline
 * (staticClearKeyLicense). headers go with the license request.
 */
data class DrmInfo(
    val scheme: DrmScheme,
    val licenseUrl: String? = null,
    val headers: Map<String, String> = emptyMap(),
    val staticClearKeyLicense: String? = null
)

enum class DrmScheme {
    CLEARKEY,
    WIDEVINE,
    PLAYREADY
}

/**
 * The video format now playing, as labels for the info overlay (e.g. "1080p" and "50"); a blank
 * resolution and a null frame rate mean unknown.
 */
data class VideoFormat(
    val resolutionLabel: String = "",
    val frameRateLabel: String? = null
) {
    val isEmpty: Boolean get() = resolutionLabel.isBlank() && frameRateLabel.isNullOrBlank()
}
