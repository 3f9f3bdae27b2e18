/*
 * Looks up custom categories for one provider, limited to movie content.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.ContentType

internal fun MoviesViewModel.customCategoriesFor(providerId: Long) =
    getCustomCategories(providerId, ContentType.MOVIE)
