package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.usecase.GetCustomCategories
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * The channel list the player zaps through: the category the player was opened from, or every
 * channel of the provider.
 */
class PlayerPlaylistCoordinator @Inject constructor(
    private val favoriteRepository: FavoriteRepository,
    private val combinedM3uRepository: CombinedM3uRepository,
    private val getCustomCategories: GetCustomCategories,
    private val channelCoordinator: PlayerChannelCoordinator
) {
    fun getChannelsByIds(ids: List<Long>): Flow<List<Channel>> = channelCoordinator.getChannelsByIds(ids)

    /** Live TV's virtual "All channels" category (-1000000) is every channel of the provider. */
    fun playlistFor(providerId: Long, categoryId: Long?): Flow<List<Channel>> =
        channelCoordinator.getChannelsByCategory(providerId, categoryId?.takeIf { it != ALL_CHANNELS_CATEGORY_ID })

    private companion object {
        const val ALL_CHANNELS_CATEGORY_ID = -1000000L
    }
}
