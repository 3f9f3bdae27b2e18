/*
 * Opens a playlist URL over HTTP with the given request profile and checks that the response
 * succeeded. It then passes the body stream to a caller-supplied block, together with the content
 * encoding, length, source label and charset. The byte stream is closed when the block returns or
 * throws, and the cancellable response is closed in every case.
 */
package com.bririro.data.sync

import com.bririro.data.remote.http.HttpRequestProfile
import com.bririro.data.remote.http.openCancellableResponse
import com.bririro.data.remote.http.withRequestProfile
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.Request

internal class PlaylistStreamOpener(
    private val urlStr: String,
    private val requestProfile: HttpRequestProfile,
    private val importer: SyncManagerM3uImporter,
    private val block: suspend (StreamedPlaylist) -> Unit
) {
    suspend operator fun invoke() {
        val activeCall = importer.okHttpClient.newCall(
            Request.Builder()
                .url(urlStr)
                .build()
                .withRequestProfile(requestProfile)
        )
        val cancellableResponse = activeCall.openCancellableResponse()
        try {
            val response = cancellableResponse.response
            importer.ensureSuccessfulPlaylistResponse(response, requestProfile)
            // A missing body is raised as an error rather than being handed on as an empty
            // playlist.
            val responseBody = response.body ?: throw IllegalStateException("Empty M3U response")
            // A content length of -1 means unknown and is passed as null.
            responseBody.byteStream().use { stream ->
                block(
                    StreamedPlaylist(
                        stream = stream,
                        contentEncoding = response.header("Content-Encoding"),
                        contentLength = responseBody.contentLength().takeIf { it >= 0L },
                        sourceLabel = urlStr,
                        charset = responseBody.contentType()?.charset()
                    )
                )
            }
        } catch (e: Throwable) {
            // Prefer reporting cancellation over the failure it may have caused.
            currentCoroutineContext().ensureActive()
            // This is reached only while the coroutine is still active, so the original error is
            // rethrown unchanged.
            throw e
        } finally {
            cancellableResponse.close()
        }
    }
}
