package com.bririro.data.parser

import com.bririro.domain.model.DrmScheme
import com.bririro.domain.model.StreamType
import org.json.JSONObject

/**
 * What a playlist entry's option lines (#EXTVLCOPT, #KODIPROP, #EXTHTTP) say about playing it:
 * headers for the manifest, the segments or both, the referer and user agent, the manifest type and
 * the DRM licence.
 */
data class M3uPlaybackMetadata(
    val commonHeaders: Map<String, String> = emptyMap(),
    val manifestHeaders: Map<String, String> = emptyMap(),
    val streamHeaders: Map<String, String> = emptyMap(),
    val referer: String? = null,
    val userAgent: String? = null,
    val manifestType: StreamType? = null,
    val drmScheme: DrmScheme? = null,
    val licenseUrl: String? = null,
    val licenseHeaders: Map<String, String> = emptyMap(),
    val staticClearKeyLicense: String? = null
)

/**
 * The metadata as stored beside a playlist entry: one JSON object, the field names as keys.
 */
object M3uPlaybackMetadataCodec {
    /**
     * Null for nothing stored or text that is not such an object.
     */
    fun decode(raw: String?): M3uPlaybackMetadata? {
        if (raw.isNullOrBlank()) return null
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        fun text(key: String) = json.optString(key).takeIf { json.has(key) && it.isNotBlank() }
        fun headers(key: String): Map<String, String> = json.optJSONObject(key)?.let { obj ->
            obj.keys().asSequence().associateWith { obj.getString(it) }
        } ?: emptyMap()
        return M3uPlaybackMetadata(
            commonHeaders = headers("commonHeaders"),
            manifestHeaders = headers("manifestHeaders"),
            streamHeaders = headers("streamHeaders"),
            referer = text("referer"),
            userAgent = text("userAgent"),
            manifestType = text("manifestType")?.let { name -> StreamType.entries.firstOrNull { it.name == name } },
            drmScheme = text("drmScheme")?.let { name -> DrmScheme.entries.firstOrNull { it.name == name } },
            licenseUrl = text("licenseUrl"),
            licenseHeaders = headers("licenseHeaders"),
            staticClearKeyLicense = text("staticClearKeyLicense")
        )
    }
}
