/*
 * Fetches one Stalker VOD page for a category. The page number is read from the shared nextPage
 * ref on every call, so the caller drives paging by updating it.
 */
package com.bririro.data.repository

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result

import kotlin.jvm.internal.Ref

internal class StalkerVodPageFetcher(
    private val stalkerProvider: StalkerProvider,
    private val categoryId: Long,
    private val nextPage: Ref.IntRef
) {
    suspend fun fetch(): Result<StalkerPagedResult<Movie>> =
        stalkerProvider.getVodStreamsPage(categoryId, nextPage.element)
}
