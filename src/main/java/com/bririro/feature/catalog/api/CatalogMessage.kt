package com.bririro.feature.catalog.api

/**
 * A short message a catalog screen shows about something it did for the user.
 */
enum class CatalogMessage {
    CastStarted,
    CastUnavailable,
    CastUnsupported,
    CastItemUnavailable,
    CastSessionFailed,
    CastLoadFailed,
    DownloadStarted,
    DownloadFailed,
    DownloadUrlUnavailable,
    TraktWatchlistFailed,
    TraktFavoriteSyncFailed,
    TraktRatingSaved,
    TraktRatingFailed
}
