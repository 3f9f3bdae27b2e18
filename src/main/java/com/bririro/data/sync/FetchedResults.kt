/*
 * Fans out one summary-page request per category attempt inside the caller's scope, then gathers
 * the outcomes, each still tied to its attempt through fetchAttempt.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Fetches the next summary page of every attempt concurrently and waits for all of them.
internal suspend fun fetchedResults(
    scope: CoroutineScope,
    attempts: List<CategoryFetchAttempt>,
    executor: StalkerIncrementalIndexExecutor,
    provider: LegacyProvider,
    api: StalkerProvider,
    type: ContentType
): List<CategoryFetchResult> {
    // Results come back in the same order as the attempts, and an empty list gives an empty
    // result; if any request throws, awaitAll rethrows that failure.
    return attempts
        .map { attempt ->
            scope.async {
                fetchAttempt(
                    attempt = attempt,
                    executor = executor,
                    provider = provider,
                    api = api,
                    type = type
                )
            }
        }
        .awaitAll()
}
