/*
 * Turns an OkHttp response for one portal command into parsed JSON and reports each outcome to
 * StalkerTelemetry. A failed HTTP status, a missing or zero-length body, or a blank text body each
 * ends in an exception. A create_link reply that the service judges to be direct media ends in
 * DirectCreateLinkResponse, which carries the request URL. Other create_link bodies go from the
 * stream to the service's envelope parser; every other command is read with a size limit and then
 * goes to parsePortalJson. On both success paths the portal-error check runs before the load URL
 * and cookies are recorded for the profile.
 */
package com.bririro.data.remote.stalker

import android.util.Log
import kotlinx.serialization.json.JsonElement
import okhttp3.Request
import okhttp3.Response

internal class ExecuteJsonRequestHandler(
    private val profile: StalkerDeviceProfile,
    private val service: OkHttpStalkerApiService,
    private val request: Request,
    private val action: String,
    private val startedAt: Long,
) : suspend (Response) -> JsonElement {
    override suspend fun invoke(response: Response): JsonElement {
    if (!response.isSuccessful) {
        StalkerTelemetry.httpResponse(
            profileId = profile.providerId,
            endpointFamily = service.endpointFamily(request),
            command = action,
            durationMs = System.currentTimeMillis() - startedAt,
            bytes = response.body?.contentLength()?.coerceAtLeast(0L) ?: 0L,
            statusCode = response.code,
            result = "HTTP_ERROR"
        )
        // The HTML check is fed the first 2048 bytes of body text, not the Content-Type header,
        // and gets an empty string if the peek fails. Peeking does not consume the body, which is
        // closed on the next line.
        val contentType = runCatching { response.peekBody(2048).string() }.getOrDefault("")
        val looksLikeHtml = service.looksLikeHtml(contentType)
        response.body?.close()
        throw service.toStalkerHttpError(response, looksLikeHtml, contentType)
    }

    val responseBody = response.body
        ?: throw StalkerApiError.EmptyBody("Portal returned an empty response${service.actionSuffix(action)}.")
    // Only a declared length of zero is rejected here; an unknown length (-1) goes on to parsing.
    if (responseBody.contentLength() == 0L) {
        response.close()
        throw StalkerApiError.EmptyBody("Portal returned an empty response${service.actionSuffix(action)}.")
    }

    // This check runs before any body is read, so a media stream is never parsed as JSON and
    // playback receives the authenticated request URL.
    if (action.equals("create_link", ignoreCase = true) && service.isDirectMediaResponse(response)) {
        val contentType = response.header("Content-Type").orEmpty().substringBefore(';')
        Log.i(
            "OkHttpStalkerApi",
            "Stalker create_link returned a direct media response; handing the authenticated endpoint to playback " +
                "type=${contentType.ifBlank { "unknown" }}"
        )
        throw OkHttpStalkerApiService.DirectCreateLinkResponse(request.url.toString())
    }

    // The charset comes from the body's Content-Type and falls back to UTF-8 when none is given.
    val responseCharset = responseBody.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
    if (action.equals("create_link", ignoreCase = true)) {
        val parsed = service.parseCreateLinkEnvelope(
            inputStream = responseBody.byteStream(),
            charsetName = responseCharset.name(),
            action = action
        )
        // A portal error throws here, so recordResolvedLoadUrl and captureResponseCookies run only
        // for replies without one.
        service.ensureNoPortalError(parsed)
        service.recordResolvedLoadUrl(request, response, profile)
        service.captureResponseCookies(response, profile)
        // The declared length is clamped, so an unknown length (-1) is reported as 0 bytes.
        StalkerTelemetry.httpResponse(
            profileId = profile.providerId,
            endpointFamily = service.endpointFamily(request),
            command = action,
            durationMs = System.currentTimeMillis() - startedAt,
            bytes = responseBody.contentLength().coerceAtLeast(0L),
            statusCode = response.code,
            result = "SUCCESS"
        )
        return parsed
    }

    // The byte limit depends on the command, through maxBodyBytesForAction.
    val body = service.readBodyBounded(
        inputStream = responseBody.byteStream(),
        charsetName = responseCharset.name(),
        limit = service.maxBodyBytesForAction(action),
        action = action
    )
    if (body.isBlank()) {
        throw StalkerApiError.EmptyBody("Portal returned an empty response${service.actionSuffix(action)}.")
    }
    val parsed = service.parsePortalJson(body, action)
    service.ensureNoPortalError(parsed)
    service.recordResolvedLoadUrl(request, response, profile)
    service.captureResponseCookies(response, profile)
    // The byte count comes from re-encoding the decoded text, so it can differ from the size
    // received over the network.
    StalkerTelemetry.httpResponse(
        profileId = profile.providerId,
        endpointFamily = service.endpointFamily(request),
        command = action,
        durationMs = System.currentTimeMillis() - startedAt,
        bytes = body.toByteArray(responseCharset).size.toLong(),
        statusCode = response.code,
        result = "SUCCESS"
    )
        return parsed
    }
}
