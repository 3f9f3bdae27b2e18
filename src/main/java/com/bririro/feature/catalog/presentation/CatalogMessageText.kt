/*
 * Maps each catalog message case to a localized string from this feature's resources, so callers
 * can show feedback without knowing resource ids. Several distinct failure cases share one string,
 * so the user cannot tell them apart from the text alone.
 */
package com.bririro.feature.catalog.presentation

import android.content.Context
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.api.CatalogMessage

internal fun Context.catalogMessageText(message: CatalogMessage): String = when (message) {
    CatalogMessage.CastStarted -> getString(R.string.cast_started)
    CatalogMessage.CastUnavailable -> getString(R.string.cast_unavailable)
    // Unsupported casting shows the same text as an unavailable item.
    CatalogMessage.CastUnsupported,
    CatalogMessage.CastItemUnavailable -> getString(R.string.cast_item_unavailable)
    // Session and load failures also fall back to the item-unavailable text rather than having
    // their own strings.
    CatalogMessage.CastSessionFailed,
    CatalogMessage.CastLoadFailed -> getString(R.string.cast_item_unavailable)
    CatalogMessage.DownloadStarted -> getString(R.string.download_started)
    // The download-failed string takes a format argument; passing an empty string fills it with no
    // error detail.
    CatalogMessage.DownloadFailed -> getString(R.string.download_failed, "")
    CatalogMessage.DownloadUrlUnavailable -> getString(R.string.download_error_no_url)
    CatalogMessage.TraktWatchlistFailed -> getString(R.string.trakt_watchlist_failed)
    CatalogMessage.TraktFavoriteSyncFailed -> getString(R.string.trakt_favorite_sync_failed)
    CatalogMessage.TraktRatingSaved -> getString(R.string.trakt_rating_saved)
    CatalogMessage.TraktRatingFailed -> getString(R.string.trakt_rating_failed)
}
