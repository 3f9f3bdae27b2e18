package com.bririro.app.navigation

import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/**
 * Where the app opens. playerRequest, when set, is played on top of destination, which is also
 * where leaving the player returns to.
 */
data class StartupNavigation(
    val destination: AppDestination,
    val playerRequest: PlayerNavigationRequest? = null
)

/**
 * Decides the first destination: the welcome screen while no provider is active (a new install),
 * else the landing destination from the preferences. The first-favourite and last-watched
 * landings open live TV on the favourites or recent channels category and play that channel;
 * without such a channel they open that category alone.
 */
class StartupNavigationResolver @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
    private val combinedM3uRepository: CombinedM3uRepository,
    private val favoriteRepository: FavoriteRepository,
    private val playbackHistoryRepository: PlaybackHistoryRepository,
    private val channelRepository: ChannelRepository,
    private val providerRepository: ProviderRepository
) {
    suspend fun resolveStart(): StartupNavigation {
        if (providerRepository.getActiveProvider().first() == null) {
            return StartupNavigation(AppDestination.Welcome)
        }
        return resolveLanding()
    }

    /**
     * The landing destination, for the start and for leaving the welcome screen.
     */
    suspend fun resolveLanding(): StartupNavigation =
        when (preferencesRepository.appLandingDestination.first()) {
            AppLandingDestination.HOME -> StartupNavigation(AppDestination.Home)
            AppLandingDestination.LIVE_TV -> StartupNavigation(AppDestination.LiveTv())
            AppLandingDestination.FIRST_FAVORITE_LIVE ->
                liveChannelLanding(FAVORITES_CATEGORY_ID) { source -> firstFavoriteChannel(source) }
            AppLandingDestination.LAST_WATCHED_LIVE ->
                liveChannelLanding(RECENT_CATEGORY_ID) { source -> lastWatchedChannel(source) }
            AppLandingDestination.MOVIES -> StartupNavigation(AppDestination.Movies)
            AppLandingDestination.SERIES -> StartupNavigation(AppDestination.Series)
            AppLandingDestination.GUIDE -> StartupNavigation(AppDestination.Epg)
            AppLandingDestination.DOWNLOADS -> StartupNavigation(AppDestination.Downloads)
            AppLandingDestination.PLUGINS -> StartupNavigation(AppDestination.Plugins)
            AppLandingDestination.SETTINGS -> StartupNavigation(AppDestination.Settings())
        }

    private suspend fun liveChannelLanding(
        categoryId: Long,
        findChannel: suspend (LiveChannelSource) -> Channel?
    ): StartupNavigation {
        val destination = AppDestination.LiveTv(categoryId)
        val source = liveChannelSource() ?: return StartupNavigation(destination)
        val channel = findChannel(source) ?: return StartupNavigation(destination)
        return StartupNavigation(
            destination = destination,
            playerRequest = channel.toLivePlayerRequest(
                categoryId = categoryId,
                providerId = channel.providerId,
                isVirtual = true,
                combinedProfileId = source.combinedProfileId,
                returnRoute = destination
            )
        )
    }

    /**
     * The providers whose channels live TV shows: the active live source's, or the active
     * provider's when no source is chosen. A combined profile gives its enabled members, lowest
     * priority first.
     */
    private suspend fun liveChannelSource(): LiveChannelSource? =
        when (val source = preferencesRepository.activeLiveSource.first()) {
            is ActiveLiveSource.ProviderSource -> LiveChannelSource(listOf(source.providerId), null)
            is ActiveLiveSource.CombinedM3uSource -> {
                val members = combinedM3uRepository.getProfile(source.profileId)?.members.orEmpty()
                    .filter { it.enabled }
                    .sortedBy { it.priority }
                    .map { it.providerId }
                    .distinct()
                LiveChannelSource(members, source.profileId).takeIf { members.isNotEmpty() }
            }
            null -> providerRepository.getActiveProvider().first()?.let { LiveChannelSource(listOf(it.id), null) }
        }

    /**
     * The plain favourites list only (no custom group), in its own order, provider by provider.
     * A favourite whose channel is gone is skipped.
     */
    private suspend fun firstFavoriteChannel(source: LiveChannelSource): Channel? {
        for (providerId in source.providerIds) {
            val favorites = favoriteRepository.getAllFavorites(providerId, ContentType.LIVE).first()
                .filter { it.groupId == null }
                .sortedBy { it.position }
            for (favorite in favorites) {
                channelRepository.getChannel(favorite.contentId)?.let { return it }
            }
        }
        return null
    }

    /**
     * The live entry watched last across the source's providers; an entry whose channel is gone
     * is skipped.
     */
    private suspend fun lastWatchedChannel(source: LiveChannelSource): Channel? {
        val entries = source.providerIds
            .flatMap { providerId ->
                playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, RECENT_HISTORY_LIMIT).first()
            }
            .filter { it.contentType == ContentType.LIVE }
            .sortedByDescending { it.lastWatchedAt }
        for (entry in entries) {
            channelRepository.getChannel(entry.contentId)?.let { return it }
        }
        return null
    }

    private class LiveChannelSource(val providerIds: List<Long>, val combinedProfileId: Long?)

    private companion object {
        // Synthetic live categories, as the live screen names them.
        const val FAVORITES_CATEGORY_ID = -999L
        const val RECENT_CATEGORY_ID = -998L

        // History holds every content type; this many recent entries are searched for a live one.
        const val RECENT_HISTORY_LIMIT = 50
    }
}
