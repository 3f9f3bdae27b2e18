/*
 * Turns the view model's isLikelyProviderWideStalkerCategory check into a plain Category predicate
 * through function delegation.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

internal class ProviderWideStalkerCategoryFilter(
    private val receiver: SeriesViewModel,
) : (Category) -> Boolean by receiver::isLikelyProviderWideStalkerCategory
