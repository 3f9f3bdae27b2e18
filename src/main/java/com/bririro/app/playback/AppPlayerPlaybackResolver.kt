/*
 * Adapts the provider playback resolver to the player's resolver contract. Resolved provider URLs
 * are converted into the domain playback model, and exceptions thrown during resolution become
 * error results. The internal-URL check and catch-up URL building pass straight through to the
 * delegate.
 */
package com.bririro.app.playback

import com.bririro.data.remote.xtream.ProviderPlaybackResolver
import com.bririro.data.remote.xtream.ResolvedStreamUrl
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.CatchUpRequest
import com.bririro.domain.provider.PlayerPlaybackResolutionFailure
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.ResolvedPlayback
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

/**
 * Fields are copied by position into ResolvedPlayback, so this argument order must match that
 * constructor's parameter order. Adding or reordering a field on either side needs a matching
 * change here.
 */
internal fun ResolvedStreamUrl.toDomain(): ResolvedPlayback = ResolvedPlayback(
    url,
    expirationTime,
    containerExtension,
    headers,
    userAgent,
    playbackTransportPolicy,
    allowInvalidSsl,
    proxyHost,
    proxyPort,
    observations
)

/**
 * The player's stream resolution over the provider playback resolver: a URL without a provider is
 * played as it is (a success carrying null), a resolver failure becomes a resolution failure.
 */
class AppPlayerPlaybackResolver @Inject constructor(
    private val delegate: ProviderPlaybackResolver
) : PlayerPlaybackResolver {
    override suspend fun resolveAndCommitMetadata(
        rawUrl: String,
        providerId: Long?,
        streamId: Long?,
        contentType: ContentType,
        containerExtension: String?
    ): Result<ResolvedPlayback?> {
        val id = providerId ?: return Result.success(null)
        return try {
            // A null from the delegate also ends as a success carrying null, the same outcome as a
            // missing provider id.
            Result.success(delegate.resolve(rawUrl, id, streamId, contentType, containerExtension)?.toDomain())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception with no message gets this fixed text, which is used both as the
            // result's message and inside the failure object.
            val message = e.message ?: "The provider could not resolve the stream"
            Result.error(message, PlayerPlaybackResolutionFailure(message, e))
        }
    }

    override fun isInternalStreamUrl(url: String): Boolean = delegate.isInternalStreamUrl(url)

    override suspend fun buildCatchUpUrls(providerId: Long, request: CatchUpRequest): List<String> =
        delegate.buildCatchUpUrls(providerId, request)
}
