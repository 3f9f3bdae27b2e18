/*
 * Requests one summary page for an attempt's category and wraps the outcome together with that
 * same attempt.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

internal suspend fun fetchAttempt(
    attempt: CategoryFetchAttempt,
    executor: StalkerIncrementalIndexExecutor,
    provider: LegacyProvider,
    api: StalkerProvider,
    type: ContentType
): CategoryFetchResult {
    // The attempt's next page becomes the requested page number; its hydration snapshot is not
    // passed to this call.
    val result = executor.operations.fetchSummaryPage(
        provider,
        api,
        type,
        attempt.category.categoryId,
        attempt.nextPage
    )
    return CategoryFetchResult(attempt = attempt, result = result)
}
