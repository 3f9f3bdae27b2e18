package com.bririro.domain.model

/**
 * A provider's movie as the catalog screens show it. id is the local row id and streamId the
 * provider's own id; logicalGroupId ties duplicate uploads of one title together, and variants
 * lists them when there is more than one.
 */
data class Movie(
    val id: Long = 0,
    val providerId: Long = 0,
    val name: String = "",
    val streamId: Long = 0,
    val posterUrl: String? = null,
    val year: String? = null,
    val rating: Float = 0f,
    val tmdbId: Long? = null,
    val categoryId: Long? = null,
    val categoryName: String? = null,
    val containerExtension: String? = null,
    /** The address a sync stores for the movie where the list gave it (a portal's internal stream URL). */
    val streamUrl: String = "",
    val isFavorite: Boolean = false,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val lastWatchedAt: Long = 0,
    /** When the provider added the movie (epoch milliseconds), 0 where it gives no date. */
    val addedAt: Long = 0,
    val logicalGroupId: String = "",
    val variants: List<VodMovieVariant> = emptyList(),
    val duplicateConfidence: Float = 0f
)

/**
 * One upload of a movie within its logical group; rawMovieId is the row id of that upload.
 */
data class VodMovieVariant(
    val rawMovieId: Long,
    val label: String
)

/**
 * What the list screen already knows about a movie's variants, handed to the detail screen so it
 * can show them before the details load.
 */
data class MovieDetailPresentationHint(
    val providerId: Long,
    val logicalGroupId: String,
    val variants: List<VodMovieVariant>,
    val duplicateConfidence: Float
)
