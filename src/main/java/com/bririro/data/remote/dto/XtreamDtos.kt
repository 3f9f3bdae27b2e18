package com.bririro.data.remote.dto

/**
 * Rows of the Xtream Codes player API. The API sends ids and numbers as JSON numbers or as
 * strings, depending on the server; XtreamApiService reads either.
 */
data class XtreamCategory(
    val categoryId: String,
    val categoryName: String,
    val parentId: Long = 0
)

/**
 * A live or VOD stream row (get_live_streams, get_vod_streams).
 */
data class XtreamStream(
    val streamId: Long,
    val name: String,
    val num: Int = 0,
    val streamType: String? = null,
    val streamIcon: String? = null,
    val epgChannelId: String? = null,
    val categoryId: String? = null,
    val tvArchive: Boolean = false,
    val tvArchiveDuration: Int = 0,
    val containerExtension: String? = null,
    val rating: Float = 0f,
    val added: String? = null,
    val tmdbId: Long? = null
)

/**
 * The few fields of a live row that a channel needs, for large lists read without the rest.
 */
data class XtreamLiveStreamRow(
    val streamId: Long,
    val name: String,
    val num: Int = 0,
    val streamIcon: String? = null,
    val epgChannelId: String? = null,
    val categoryId: String? = null,
    val tvArchive: Boolean = false,
    val tvArchiveDuration: Int = 0
)

/**
 * A series row (get_series).
 */
data class XtreamSeriesItem(
    val seriesId: Long,
    val name: String,
    val cover: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: Float = 0f,
    val categoryId: String? = null,
    val tmdbId: Long? = null
)

data class XtreamEpisode(
    val id: Long,
    val title: String,
    val season: Int,
    val episodeNum: Int,
    val containerExtension: String? = null,
    val plot: String? = null,
    val durationSecs: Int = 0,
    val cover: String? = null
)

/**
 * The account as the login answer (user_info) describes it. auth is false for refused credentials.
 */
data class XtreamUserInfo(
    val auth: Boolean,
    val status: String?,
    val message: String?,
    val expDate: Long?,
    val maxConnections: Int,
    val allowedOutputFormats: List<String>
)

data class XtreamEpgListing(
    val id: String,
    val epgId: String,
    val title: String,
    val description: String,
    val startTimestamp: Long,
    val stopTimestamp: Long,
    val hasArchive: Boolean
)
