/*
 * Groups favorites into one titled section, with a flag for whether its items can be reordered.
 */
package com.bririro.feature.catalog.presentation.favorites

data class FavoriteSectionUiModel(
    val key: String,
    val title: String,
    val subtitle: String,
    val items: List<FavoriteUiModel>,
    val reorderable: Boolean
)
