package com.bririro.data.remote.stalker

import com.bririro.domain.model.Result

/** Fetches a VOD page, using the search variant of the request when a query is given. */
internal class RawVodPageFetcher(
    private val searchQuery: String?,
    private val provider: StalkerProvider,
    private val page: Int
) {
    suspend operator fun invoke(
        session: StalkerSession,
        profile: StalkerDeviceProfile,
        categoryId: String
    ): Result<StalkerPagedItems> {
        // Only a null query uses the plain page request; an empty string still goes through the
        // search variant.
        return if (searchQuery == null) {
            provider.api.getVodStreamsPage(session, profile, categoryId, page)
        } else {
            provider.api.getVodStreamsPage(session, profile, categoryId, page, searchQuery)
        }
    }
}
