package com.bririro.domain.model

/**
 * A provider's series. seasons is filled only when the details were loaded.
 */
data class Series(
    val id: Long = 0,
    val providerId: Long = 0,
    val name: String = "",
    val posterUrl: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val isFavorite: Boolean = false,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val seasons: List<Season> = emptyList(),
    val logicalGroupId: String = "",
    val variants: List<VodSeriesVariant> = emptyList(),
    val duplicateConfidence: Float = 0f
)

data class Season(
    val seasonNumber: Int,
    val episodes: List<Episode> = emptyList()
)

/**
 * id is the local row id and episodeId the provider's id; watchProgress is the resume position in
 * milliseconds.
 */
data class Episode(
    val id: Long = 0,
    val episodeId: Long = 0,
    val seriesId: Long = 0,
    val providerId: Long = 0,
    val title: String = "",
    val seasonNumber: Int = 0,
    val episodeNumber: Int = 0,
    val streamUrl: String = "",
    val containerExtension: String? = null,
    val coverUrl: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    val durationSeconds: Int = 0,
    val watchProgress: Long = 0
)

/**
 * One upload of a series within its logical group; rawSeriesId is the row id of that upload.
 */
data class VodSeriesVariant(
    val rawSeriesId: Long,
    val label: String
)

data class SeriesDetailPresentationHint(
    val providerId: Long,
    val logicalGroupId: String,
    val variants: List<VodSeriesVariant>,
    val duplicateConfidence: Float
)

/**
 * Where a stored series came from: the provider's own series catalog, or derived from its VOD
 * listing. Derived rows never replace native ones.
 */
enum class SeriesCatalogOrigin {
    NATIVE,
    VOD_DERIVED
}
