package com.bririro.domain.model

/**
 * One entry of the unified VOD catalog, where movies and series share a list. stableId is unique
 * across both kinds; sortTimestamp (epoch milliseconds) orders by recency.
 */
sealed class VodCatalogItem {
    abstract val stableId: String
    abstract val title: String
    abstract val sortTimestamp: Long

    data class MovieItem(
        val movie: Movie,
        override val sortTimestamp: Long = 0
    ) : VodCatalogItem() {
        override val stableId: String get() = "movie:${movie.id}"
        override val title: String get() = movie.name
    }

    data class SeriesItem(
        val series: Series,
        override val sortTimestamp: Long = 0
    ) : VodCatalogItem() {
        override val stableId: String get() = "series:${series.id}"
        override val title: String get() = series.name
    }
}

/**
 * Paging state of one VOD category as the last hydration left it. Totals advertised by the
 * provider may be missing. A category is still loading until it holds items or fails, and has
 * more on the remote side until it is complete or was cut off (truncated).
 */
data class VodCategoryHydration(
    val lastSuccessfulPage: Int = 0,
    val totalPages: Int = 0,
    val advertisedTotalItems: Int? = null,
    val advertisedTotalPages: Int? = null,
    val itemCount: Int = 0,
    val isComplete: Boolean = false,
    val isTruncated: Boolean = false,
    val usedStaleData: Boolean = false,
    val hasSuccessfulSync: Boolean = false,
    val lastError: String? = null,
    val pageSize: Int = 0
) {
    val hasMoreRemote: Boolean get() = !isComplete && !isTruncated

    val isInitialLoading: Boolean get() = !isComplete && itemCount == 0 && lastError == null

    val isAppending: Boolean get() = hasMoreRemote && itemCount > 0 && lastError == null
}

/**
 * How much of a category a caller needs hydrated; COMPLETE asks for all of it (to search, filter
 * or sort the whole category).
 */
enum class VodCategoryHydrationRequest {
    COMPLETE
}

/**
 * One library browse request. A blank searchQuery browses; a null categoryId covers the whole
 * library.
 */
data class LibraryBrowseQuery(
    val providerId: Long,
    val categoryId: Long? = null,
    val searchQuery: String = "",
    val filterBy: LibraryFilter = LibraryFilter(),
    val sortBy: LibrarySortBy = LibrarySortBy.LIBRARY
)

data class LibraryFilter(
    val type: LibraryFilterType = LibraryFilterType.ALL
)

/**
 * ALL shows every title; the others keep the titles of one library lens: favourites, those being
 * watched, the top rated and the freshly added.
 */
enum class LibraryFilterType {
    ALL,
    FAVORITES,
    CONTINUE_WATCHING,
    TOP_RATED,
    FRESH
}

/**
 * LIBRARY keeps the provider's order; TITLE is by name, RATING highest first, LAST_WATCHED the
 * most recently watched first.
 */
enum class LibrarySortBy {
    LIBRARY,
    TITLE,
    RATING,
    LAST_WATCHED
}

/**
 * One page of results; totalCount counts every match, not only this page's items.
 */
data class PagedResult<T>(
    val items: List<T>,
    val totalCount: Int = items.size
)
