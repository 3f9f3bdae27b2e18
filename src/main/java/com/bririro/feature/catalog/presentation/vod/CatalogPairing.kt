/*
 * Extension that pairs a provider with an integer index as a Pair.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LegacyProvider

fun LegacyProvider.pairWithIndex(index: Int): Pair<LegacyProvider, Int> = this to index
