/*
 * Builds a key pairing provider id with content id, so entries match only when both agree.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory

internal object ProviderContentKey : (PlaybackHistory) -> Pair<Long, Long> {
    override fun invoke(it: PlaybackHistory): Pair<Long, Long> = it.providerId to it.contentId
}
