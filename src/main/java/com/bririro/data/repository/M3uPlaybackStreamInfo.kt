/*
 * Overlays decoded playback metadata onto a stream description and returns a copy with merged
 * headers, user agent, stream type and DRM settings. Null or undecodable metadata returns the
 * stream unchanged.
 */
package com.bririro.data.repository

import com.bririro.data.parser.M3uPlaybackMetadataCodec
import com.bririro.domain.model.DrmInfo
import com.bririro.domain.model.DrmScheme
import com.bririro.domain.model.StreamInfo

fun StreamInfo.withM3uPlaybackMetadata(rawMetadata: String?): StreamInfo {
    val metadata = M3uPlaybackMetadataCodec.decode(rawMetadata) ?: return this
    // Later puts overwrite earlier ones, so precedence runs existing, then common, then manifest,
    // then stream headers. For example, if "X" is "a" in the existing headers and "b" in
    // streamHeaders, the result has "b".
    val mergedHeaders = buildMap {
        putAll(headers)
        putAll(metadata.commonHeaders)
        putAll(metadata.manifestHeaders)
        putAll(metadata.streamHeaders)
        metadata.referer?.let { refererValue ->
            // Drop an existing Referer header of any casing before setting the new one
            keys.firstOrNull { key -> key.equals("Referer", ignoreCase = true) }?.let(::remove)
            put("Referer", refererValue)
        }
    }
    // A static ClearKey license takes priority over a license URL. When neither applies, the
    // existing DRM info is kept.
    val mergedDrm = when {
        metadata.staticClearKeyLicense != null -> DrmInfo(
            scheme = metadata.drmScheme ?: DrmScheme.CLEARKEY,
            headers = metadata.licenseHeaders,
            staticClearKeyLicense = metadata.staticClearKeyLicense
        )
        metadata.drmScheme != null && !metadata.licenseUrl.isNullOrBlank() -> DrmInfo(
            scheme = metadata.drmScheme,
            licenseUrl = metadata.licenseUrl,
            headers = metadata.licenseHeaders
        )
        else -> drmInfo
    }
    return copy(
        headers = mergedHeaders,
        userAgent = metadata.userAgent ?: userAgent,
        streamType = metadata.manifestType ?: streamType,
        drmInfo = mergedDrm
    )
}
