/*
 * Season key or content-type function that returns null for every season.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Season

object SeasonItemsDefaultNullLambda : (Season) -> Any? {
    override fun invoke(item: Season): Any? = null
}
