/*
 * Pairs a stored Favorite with its display text, playback details and launch context. Defaults
 * such as an empty stream URL and provider id -1 apply when no value is supplied.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.Favorite

data class FavoriteUiModel(
    val favorite: Favorite,
    val title: String,
    val subtitle: String? = null,
    val lastWatchedAt: Long = 0L,
    val streamUrl: String = "",
    val providerId: Long = -1L,
    val categoryId: Long? = null,
    val epgChannelId: String? = null,
    val launchCategoryId: Long? = null,
    val launchIsVirtual: Boolean = false
)
