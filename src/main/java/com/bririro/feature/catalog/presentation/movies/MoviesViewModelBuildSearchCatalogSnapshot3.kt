/*
 * Exposes Movie::categoryName as a function value that reads a movie's category name.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal val searchCatalogCategoryName = Movie::categoryName
