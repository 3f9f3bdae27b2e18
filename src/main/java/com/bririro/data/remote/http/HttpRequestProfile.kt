package com.bririro.data.remote.http

import java.io.Closeable
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Names a request for logs (e.g. "epg-source:3"), so a log line never needs its URL.
 */
data class HttpRequestProfile(
    val label: String
)

/**
 * The request with profile attached as its tag.
 */
fun Request.withRequestProfile(profile: HttpRequestProfile): Request =
    newBuilder().tag(HttpRequestProfile::class.java, profile).build()

/**
 * The profile's label, the method, and the URL's scheme, host and path: no query string or user
 * info, where credentials travel.
 */
fun Request.safeRequestIdentitySummary(profile: HttpRequestProfile): String =
    "${profile.label} $method ${url.scheme}://${url.host}${url.encodedPath}"

/**
 * An open response and the call it came from; closing it closes the response.
 */
class CancellableResponse(
    val call: Call,
    val response: Response
) : Closeable {
    override fun close() {
        response.close()
    }
}

/**
 * Runs the call until its response headers arrive. Cancelling the coroutine cancels the call.
 */
suspend fun Call.openCancellableResponse(): CancellableResponse = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (continuation.isActive) {
                    continuation.resume(CancellableResponse(call, response)) { response.close() }
                } else {
                    response.close()
                }
            }
        }
    )
}
