/*
 * Fetches history by page, page one by default; upload reports Failed unless an implementation
 * overrides it.
 */
package com.bririro.domain.trakt

interface TraktHistorySource {
    suspend fun history(page: Int = 1): TraktHistoryResult
    suspend fun upload(
        accountUsername: String,
        events: List<TraktHistoryUpload>,
    ): TraktHistoryUploadResult = TraktHistoryUploadResult.Failed
}
