/*
 * Gets the categories that parental controls have unlocked for the given provider.
 */
package com.bririro.feature.catalog.presentation.movies

internal fun MoviesViewModel.unlockedCategoriesFor(providerId: Long) =
    parentalControlManager.unlockedCategoriesForProvider(providerId)
