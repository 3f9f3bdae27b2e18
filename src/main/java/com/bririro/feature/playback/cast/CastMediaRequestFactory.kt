/*
 * Copies a stream's URL, title, headers and user agent into a cast request unchanged; plugin URL
 * rewriting happens later.
 */
package com.bririro.feature.playback.cast

import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.api.CastMediaRequest
import javax.inject.Inject

class CastMediaRequestFactory @Inject constructor() {
    fun create(streamInfo: StreamInfo): CastMediaRequest = CastMediaRequest(
        url = streamInfo.url,
        title = streamInfo.title,
        headers = streamInfo.headers,
        userAgent = streamInfo.userAgent
    )
}
