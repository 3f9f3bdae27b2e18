/*
 * Works out what the player should play for a live channel, movie or series episode. The top-level
 * resolver first asks the matching repository for stored stream info, then the provider's playback
 * resolver, and last plays the logical URL directly. Ids found during the repository lookup flow
 * on into the resolver call. A stored result whose URL is a provider-internal address is skipped
 * rather than played. PlayerContentResolver holds the four dependencies and hands them to that
 * function, and the small helpers at the end decide live-info reuse, episode identity and season
 * ordering.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Result
import com.bririro.domain.model.Season
import com.bririro.domain.model.Series
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.StreamType
import com.bririro.domain.provider.CatchUpRequest
import com.bririro.domain.provider.PlayerCredentialFailure
import com.bririro.domain.provider.PlayerPlaybackResolutionFailure
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.SeriesRepository
import javax.inject.Inject

/**
 * Tries repository stream info for the content type, then the playback resolver, then the logical
 * URL itself. Stored info that still holds a provider's internal URL goes to the resolver.
 */
internal suspend fun resolvePlayerPlaybackStreamInfo(
    logicalUrl: String,
    internalContentId: Long,
    providerId: Long,
    contentType: ContentType,
    currentTitle: String?,
    currentSeries: Series?,
    currentEpisode: Episode?,
    channelRepository: ChannelRepository,
    movieRepository: MovieRepository,
    seriesRepository: SeriesRepository,
    playerPlaybackResolver: PlayerPlaybackResolver
): PlayerPlaybackStreamResolution {
    // The logical URL is what both the resolver and the final direct fallback receive.
    var resolvedUrl = logicalUrl
    // Stays null when the repository lookup is skipped or finds nothing, so the resolver gets no
    // stream id.
    var xtreamStreamId: Long? = null
    var containerExt: String? = null

    // The repository lookup runs only when both ids are positive; otherwise control goes straight
    // to the resolver with a null provider id.
    if (internalContentId > 0L && providerId > 0L) {
        when (contentType) {
            ContentType.LIVE -> {
                // A missing channel falls through to the resolver with no stream id.
                val channel = channelRepository.getChannel(internalContentId)
                if (channel != null) {
                    // Prefer the stream id, otherwise a numeric EPG channel id
                    xtreamStreamId = channel.streamId.takeIf { it > 0L }
                        ?: channel.epgChannelId?.toLongOrNull()
                    // A logical URL that differs from the channel's stored one, such as an archive
                    // address, must not be replaced by the channel's live stream, so it goes to
                    // the resolver instead.
                    if (shouldUseStoredLiveStreamInfo(logicalUrl, channel.streamUrl)) {
                        // A failed lookup is dropped silently here, unlike the movie and episode
                        // branches, so live playback still reaches the resolver.
                        channelRepository.getStreamInfo(channel).getOrNull()
                            ?.takeUnless { playerPlaybackResolver.isInternalStreamUrl(it.url) }?.let { resolvedStream ->
                            return PlayerPlaybackStreamResolution(
                                streamInfo = resolvedStream.copy(title = resolvedStream.title ?: currentTitle)
                            )
                        }
                    }
                }
            }

            // Movies and VOD share one lookup and keep the stream id and container extension for
            // the resolver.
            ContentType.MOVIE, ContentType.VOD -> {
                val movie = movieRepository.getMovie(internalContentId)
                if (movie != null) {
                    xtreamStreamId = movie.streamId.takeIf { it > 0L }
                    containerExt = movie.containerExtension
                    val movieStreamResult = movieRepository.getStreamInfo(movie)
                    // A successful result with an internal URL falls through to the resolver; a
                    // failure returns its message at once, and the resolver is never tried.
                    if (movieStreamResult.isSuccess) {
                        movieStreamResult.getOrNull()?.takeUnless { playerPlaybackResolver.isInternalStreamUrl(it.url) }?.let { resolvedStream ->
                            return PlayerPlaybackStreamResolution(
                                streamInfo = resolvedStream.copy(title = resolvedStream.title ?: currentTitle)
                            )
                        }
                    } else {
                        (movieStreamResult as? Result.Error)?.message?.let { error ->
                            return PlayerPlaybackStreamResolution(playbackError = error)
                        }
                    }
                }
            }

            ContentType.SERIES, ContentType.SERIES_EPISODE -> {
                // The currently shown episode is used when it matches either id form; otherwise
                // the sorted seasons are searched for the first episode whose id or provider
                // episode id equals the content id.
                val targetEpisode = currentEpisode
                    ?.takeIf { it.id == internalContentId || it.playbackEpisodeIdentity() == internalContentId }
                    ?: currentSeries?.seasons.sanitizedForPlayer()
                        .asSequence()
                        .flatMap { it.episodes.asSequence() }
                        .firstOrNull { it.id == internalContentId || it.playbackEpisodeIdentity() == internalContentId }
                if (targetEpisode != null) {
                    // Same rule as playbackEpisodeIdentity: the provider episode id when positive,
                    // else the internal id.
                    xtreamStreamId = targetEpisode.episodeId.takeIf { it > 0L } ?: targetEpisode.id
                    containerExt = targetEpisode.containerExtension
                    val episodeStreamResult = seriesRepository.getEpisodeStreamInfo(targetEpisode)
                    if (episodeStreamResult.isSuccess) {
                        episodeStreamResult.getOrNull()?.takeUnless { playerPlaybackResolver.isInternalStreamUrl(it.url) }?.let { resolvedStream ->
                            return PlayerPlaybackStreamResolution(
                                streamInfo = resolvedStream.copy(title = resolvedStream.title ?: currentTitle)
                            )
                        }
                    } else {
                        (episodeStreamResult as? Result.Error)?.message?.let { error ->
                            return PlayerPlaybackStreamResolution(playbackError = error)
                        }
                    }
                }
            }
        }
    }

    // The id and extension gathered above travel with the raw URL, and a non-positive provider id
    // becomes null.
    when (
        val resolved = playerPlaybackResolver.resolveAndCommitMetadata(
            rawUrl = resolvedUrl,
            providerId = providerId.takeIf { it > 0L },
            streamId = xtreamStreamId,
            contentType = contentType,
            containerExtension = containerExt
        )
    ) {
        is Result.Success -> resolved.data?.let { prepared ->
            val finalExt = prepared.containerExtension ?: containerExt
            // The resolver's container extension wins over the repository's; for example, a null
            // from the resolver with a stored movie extension of "mkv" gives "mkv" and the stream
            // type derived from it. A success with null data skips this return and continues
            // below.
            return PlayerPlaybackStreamResolution(
                streamInfo = StreamInfo(
                    url = prepared.url,
                    title = currentTitle,
                    headers = prepared.headers,
                    userAgent = prepared.userAgent,
                    transportPolicy = prepared.playbackTransportPolicy,
                    allowInvalidCertificates = prepared.allowInvalidSsl,
                    proxyHost = prepared.proxyHost,
                    proxyPort = prepared.proxyPort,
                    streamType = StreamType.fromContainerExtension(finalExt),
                    containerExtension = finalExt,
                    expirationTime = prepared.expirationTime
                )
            )
        }

        is Result.Error -> return when (resolved.exception) {
            is PlayerCredentialFailure -> PlayerPlaybackStreamResolution(playerErrorMessage = resolved.message)
            is PlayerPlaybackResolutionFailure -> PlayerPlaybackStreamResolution(playbackError = resolved.message)
            else -> PlayerPlaybackStreamResolution(playbackError = resolved.message)
        }

        // A loading state has no result, so the internal-URL check and the direct fallback below
        // decide.
        Result.Loading -> Unit
    }

    // A provider-internal URL cannot be played as it stands, so when every earlier step has
    // produced no stream the result is an error instead of a direct play.
    if (playerPlaybackResolver.isInternalStreamUrl(resolvedUrl)) {
        return PlayerPlaybackStreamResolution(
            playbackError = "This portal requires a different playback path than the default command."
        )
    }

    // Fall back to playing the logical URL directly when it is not blank
    return PlayerPlaybackStreamResolution(
        streamInfo = resolvedUrl.takeIf { it.isNotBlank() }?.let { directUrl ->
            StreamInfo(
                url = directUrl,
                title = currentTitle,
                streamType = StreamType.fromContainerExtension(containerExt),
                containerExtension = containerExt
            )
        }
    )
}

/**
 * Injectable entry point for the player that keeps the three repositories and the playback
 * resolver and passes them into resolvePlayerPlaybackStreamInfo, along with thin pass-through
 * lookups for movies, series details, internal-URL checks and catch-up addresses.
 */
class PlayerContentResolver @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val movieRepository: MovieRepository,
    private val seriesRepository: SeriesRepository,
    private val playerPlaybackResolver: PlayerPlaybackResolver
) {
    /**
     * Lets callers test a URL with the same rule the resolution uses.
     */
    fun isInternalStreamUrl(url: String): Boolean = playerPlaybackResolver.isInternalStreamUrl(url)

    suspend fun getMovie(id: Long) = movieRepository.getMovie(id)

    suspend fun getSeriesDetails(providerId: Long, seriesId: Long) = seriesRepository.getSeriesDetails(providerId, seriesId)

    /** The archive addresses of the channel's programme from start to end, as its provider builds them. */
    suspend fun buildCatchUpUrls(channel: Channel, start: Long, end: Long): List<String> =
        playerPlaybackResolver.buildCatchUpUrls(
            channel.providerId, CatchUpRequest(channel.streamId, start, end, sourceStreamUrl = channel.streamUrl)
        )

    /**
     * Adds only the held dependencies; every step and its order are in
     * resolvePlayerPlaybackStreamInfo.
     */
    suspend fun resolve(
        logicalUrl: String,
        internalContentId: Long,
        providerId: Long,
        contentType: ContentType,
        currentTitle: String?,
        currentSeries: Series?,
        currentEpisode: Episode?
    ): PlayerPlaybackStreamResolution = resolvePlayerPlaybackStreamInfo(
        logicalUrl, internalContentId, providerId, contentType, currentTitle, currentSeries, currentEpisode,
        channelRepository, movieRepository, seriesRepository, playerPlaybackResolver
    )
}

/**
 * The stored stream info stands for the channel only when the player was opened with the channel's
 * own stored URL (or none).
 */
internal fun shouldUseStoredLiveStreamInfo(logicalUrl: String, storedUrl: String): Boolean =
    logicalUrl.isBlank() || logicalUrl == storedUrl

/** The id playback history and resolution know an episode by: its provider episode id when set. */
internal fun Episode.playbackEpisodeIdentity(): Long = episodeId.takeIf { it > 0L } ?: id

/** Seasons in order with their episodes in order, empty seasons left out. */
internal fun List<Season>?.sanitizedForPlayer(): List<Season> =
    orEmpty().filter { it.episodes.isNotEmpty() }
        .sortedBy { it.seasonNumber }
        .map { season -> season.copy(episodes = season.episodes.sortedBy { it.episodeNumber }) }
