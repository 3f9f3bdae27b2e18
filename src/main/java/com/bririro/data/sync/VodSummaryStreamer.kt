/*
 * Streams VOD movie summaries from an Xtream provider in batches, handing each batch to onBatch
 * and returning the provider's Result<Int>.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result

private class VodSummaryStreamer {
    suspend operator fun invoke(
        provider: LegacyProvider,
        xtreamProvider: XtreamProvider,
        excludedCategoryIds: Set<Long>,
        onBatch: suspend (List<Movie>) -> Unit
    ): Result<Int> {
        // The category ids to skip are passed as excludedTokens, and the provider's Result is
        // returned as is.
        return xtreamProvider.streamVodSummaries(
            excludedTokens = excludedCategoryIds,
            onBatch = onBatch
        )
    }
}
