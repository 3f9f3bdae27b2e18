/*
 * Episode key or content-type function that returns null for every episode.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

object EpisodeItemsDefaultNullLambda : (Episode) -> Any? {
    override fun invoke(item: Episode): Any? = null
}
