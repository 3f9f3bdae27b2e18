/*
 * Streams series summaries from the Xtream provider in batches, handing each batch to the caller's
 * callback and returning the provider's Int result.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series

private class XtreamIncrementalSeriesSummaryLoader : suspend (LegacyProvider, XtreamProvider, Set<Long>, suspend (List<Series>) -> Unit) -> Result<Int> {
    /**
     * The category id set is handed over as excludedTokens, and what the Int result counts is
     * decided by streamSeriesSummaries.
     */
    override suspend fun invoke(legacyProvider: LegacyProvider, mappingProvider: XtreamProvider, categoryIds: Set<Long>, onBatch: suspend (List<Series>) -> Unit): Result<Int> =
        mappingProvider.streamSeriesSummaries(excludedTokens = categoryIds, onBatch = onBatch)
}
