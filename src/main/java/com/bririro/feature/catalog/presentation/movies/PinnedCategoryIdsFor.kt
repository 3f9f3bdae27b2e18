/*
 * Fetches the pinned movie category IDs stored in preferences for one provider.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType

internal fun MoviesViewModel.pinnedCategoryIdsFor(providerId: Long) =
    preferencesRepository.getPinnedCategoryIds(providerId, ContentType.MOVIE)
