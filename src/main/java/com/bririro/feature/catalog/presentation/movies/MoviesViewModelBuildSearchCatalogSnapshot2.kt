/*
 * Exposes Movie::categoryId as a function value that reads a movie's category id.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal val searchCatalogCategoryId = Movie::categoryId
