/*
 * Declares suspend calls for reading one page of Trakt watch history and for uploading a list of
 * history events, each taking a nullable access token.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktHistoryPage
import com.bririro.domain.trakt.TraktHistoryUpload
import com.bririro.domain.trakt.TraktHistoryUploadResult

interface TraktHistoryApi {
    suspend fun history(accessToken: String?, page: Int): TraktHistoryPage
    suspend fun upload(accessToken: String?, events: List<TraktHistoryUpload>): TraktHistoryUploadResult
}
