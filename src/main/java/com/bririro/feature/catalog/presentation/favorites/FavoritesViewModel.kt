/*
 * Keeps the saved-library state in one MutableStateFlow and exposes it read-only. Three coroutines
 * started in init fill the items, the groups and the history from the active provider, and each
 * switches over when the provider changes. User actions change the same state with update.
 * Reordering runs in three steps: showItemOptions copies the item's list into reorderItems,
 * moveItem shifts the picked entry within that copy, and saveReorder writes the copy back through
 * the repository. The sections getter builds what the screen lists from items, groups and that
 * pending order.
 */
package com.bririro.feature.catalog.presentation.favorites

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.core.navigation.AppDestination
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.VirtualGroup
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.usecase.ContinueWatchingResult
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

typealias FavoritesDestination = AppDestination

/**
 * The order of the entries sets the order of the preset buttons on the screen.
 */
enum class SavedLibraryPreset { LIVE_RECALL, MOVIES, SERIES }

data class SavedGroupManagementUiModel(
    val group: VirtualGroup,
    val itemCount: Int,
    val isPromotedOnHome: Boolean
)

data class SavedHistoryUiModel(
    val history: PlaybackHistory,
    val title: String,
    val subtitle: String,
    val providerId: Long,
    val categoryId: Long? = null,
    val epgChannelId: String? = null,
    val isVirtual: Boolean = false
)

/**
 * Both lists default to empty. This empty snapshot is what the state holds when no provider is
 * active.
 */
data class SavedHistorySnapshot(
    val continueWatching: List<SavedHistoryUiModel> = emptyList(),
    val recentLive: List<SavedHistoryUiModel> = emptyList()
)

internal class AllGroupsCombiner {
    /**
     * The result keeps this order: live groups, then movie groups, then series groups.
     */
    operator fun invoke(live: List<VirtualGroup>, movies: List<VirtualGroup>, series: List<VirtualGroup>): List<VirtualGroup> =
        live + movies + series
}

/**
 * The defaults open on the live preset with nothing picked up and no group selected.
 */
data class FavoritesUiState(
    val preset: SavedLibraryPreset = SavedLibraryPreset.LIVE_RECALL,
    val items: List<FavoriteUiModel> = emptyList(),
    val groups: List<SavedGroupManagementUiModel> = emptyList(),
    val history: SavedHistorySnapshot = SavedHistorySnapshot(),
    val isReorderMode: Boolean = false,
    val reorderItem: Favorite? = null,
    val reorderItems: List<FavoriteUiModel> = emptyList(),
    val selectedGroup: SavedGroupManagementUiModel? = null
) {
    /**
     * The preset's saved items: the plain favourites list, then one section per saved group.
     * While reordering, the list being reordered shows its pending order.
     */
    val sections: List<FavoriteSectionUiModel>
        get() {
            val type = preset.contentType
            // In reorder mode, each shown item is swapped for its copy in reorderItems when one
            // has the same favourite id.
            val shown = items.filter { it.favorite.contentType == type }
                .map { item -> if (isReorderMode) reorderItems.firstOrNull { it.favorite.id == item.favorite.id } ?: item else item }
            // Gives the items of one list: ungrouped when groupId is null, otherwise that group's.
            // The pending reorderItems replace the list when the picked item belongs to this group
            // and kind. For example, with a live item picked up in group 5, the group 5 section
            // shows reorderItems in their new order.
            val listOf: (Long?) -> List<FavoriteUiModel> = { groupId ->
                val list = shown.filter { it.favorite.groupId == groupId }
                if (isReorderMode && reorderItem?.groupId == groupId && reorderItem?.contentType == type) reorderItems else list
            }
            // The plain favourites section comes first, then this kind's groups in their order in
            // groups. Sections with no items are dropped afterwards, so the result can be empty.
            return buildList {
                add(FavoriteSectionUiModel("favorites", "Favourites", "", listOf(null), reorderable = true))
                groups.filter { it.group.contentType == type }.forEach { group ->
                    add(FavoriteSectionUiModel("group:${group.group.id}", group.group.name, "", listOf(group.group.id), reorderable = true))
                }
            }.filter { it.items.isNotEmpty() }
        }
}

/**
 * Only MOVIE is matched for the movie preset. Sections filter on exact type, so other kinds never
 * enter a preset's list.
 */
internal val SavedLibraryPreset.contentType: ContentType
    get() = when (this) {
        SavedLibraryPreset.LIVE_RECALL -> ContentType.LIVE
        SavedLibraryPreset.MOVIES -> ContentType.MOVIE
        SavedLibraryPreset.SERIES -> ContentType.SERIES
    }

/**
 * The saved library of the active provider: favourites by kind with their saved groups, a
 * long-press picks an item up to move it within its list, and the history of live channels and
 * unfinished titles.
 */
@HiltViewModel
class FavoritesViewModel @Inject constructor(
    @param:ApplicationContext internal val appContext: Context,
    private val providerRepository: ProviderRepository,
    internal val favoriteRepository: FavoriteRepository,
    private val channelRepository: ChannelRepository,
    private val movieRepository: MovieRepository,
    private val seriesRepository: SeriesRepository,
    private val playbackHistoryRepository: PlaybackHistoryRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(FavoritesUiState())
    val uiState: StateFlow<FavoritesUiState> = _uiState.asStateFlow()

    init {
        // Holds the active provider's id as a one-element list, or an empty list when no provider
        // is active.
        val profileIds = providerRepository.getActiveProvider().map { provider -> listOfNotNull(provider?.id) }
        viewModelScope.launch {
            // flatMapLatest cancels the previous provider's flow when the provider changes, so
            // stale items cannot overwrite newer ones.
            profileIds.flatMapLatest { ids -> flow<Any?> { FavoriteItemsLatestFlow(this@FavoritesViewModel)(this, ids) } }
                .collect { items -> @Suppress("UNCHECKED_CAST") _uiState.update { it.copy(items = items as List<FavoriteUiModel>) } }
        }
        viewModelScope.launch {
            // Groups are re-emitted whenever either the groups or the favourites change.
            // Favourites are counted per non-null group id: group ids 3, 3, 7 and null give {3=2,
            // 7=1}.
            profileIds.flatMapLatest { ids ->
                flow<Any?> { GroupsLatestFlow(this@FavoritesViewModel)(this, ids) }
                    .combine(favoriteRepository.getFavorites(ids)) { groups, favorites ->
                        @Suppress("UNCHECKED_CAST")
                        SeriesGroupManagementMapper()(groups as List<VirtualGroup>, favorites.filter { it.groupId != null }.groupingBy { it.groupId!! }.eachCount())
                    }
            }.collect { groups -> _uiState.update { it.copy(groups = groups) } }
        }
        viewModelScope.launch {
            // With no active provider, the history resets to an empty snapshot instead of keeping
            // the last provider's entries.
            providerRepository.getActiveProvider().flatMapLatest { provider ->
                if (provider == null) flowOf(SavedHistorySnapshot()) else observeHistory(provider.id)
            }.collect { history -> _uiState.update { it.copy(history = history) } }
        }
    }

    private fun observeHistory(providerId: Long): Flow<SavedHistorySnapshot> =
        playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, HISTORY_LIMIT).flatMapLatest { history ->
            val unfinished = history.filter { it.contentType != ContentType.LIVE && it.watchedStatus == PlaybackWatchedStatus.IN_PROGRESS }
            // distinctBy keeps the first entry for each LiveHistoryKeyMapper key and drops later
            // ones.
            val (continueWatching, recentLive) = SavedHistoryPairing()(
                ContinueWatchingResult.Items(unfinished),
                history.filter(LiveHistoryPredicate).distinctBy(LiveHistoryKeyMapper)
            )
            // Channels are looked up by the contentId of each remaining live entry.
            SavedHistoryMapFlow(channelRepository.getChannelsByIds(recentLive.map { it.contentId }), continueWatching, recentLive, this)
        }

    /**
     * Each favourite with the title of what it points at; one whose item is gone keeps a blank
     * title.
     */
    internal fun observeFavoriteItems(favorites: Flow<List<Favorite>>): Flow<List<FavoriteUiModel>> =
        favorites.flatMapLatest { list ->
            val ids: (ContentType) -> List<Long> = { type -> list.filter { it.contentType == type }.map { it.contentId }.distinct() }
            // combine emits only after all three sources have emitted once, so a kind with no ids
            // gets flowOf(emptyList()) instead of a query. Otherwise one empty kind would hold
            // back the whole list.
            combine(
                ids(ContentType.LIVE).let { if (it.isEmpty()) flowOf(emptyList()) else channelRepository.getChannelsByIds(it) },
                ids(ContentType.MOVIE).let { if (it.isEmpty()) flowOf(emptyList()) else movieRepository.getMoviesByIds(it) },
                ids(ContentType.SERIES).let { if (it.isEmpty()) flowOf(emptyList()) else seriesRepository.getSeriesByIds(it) }
            ) { channels, movies, series ->
                val channelMap = associateByProviderAndAnyRawId(channels)
                // Movies and series are keyed by id alone, without the provider.
                val movieMap = movies.associateBy { it.id }
                val seriesMap = series.associateBy { it.id }
                // Builds one model per favourite, keeping the favourites' order.
                list.map { favorite ->
                    when (favorite.contentType) {
                        // With no matching channel, the title and stream URL become empty and the
                        // subtitle, category and EPG id stay null.
                        ContentType.LIVE -> channelMap[favorite.providerId to favorite.contentId].let { channel ->
                            FavoriteUiModel(
                                favorite = favorite,
                                title = channel?.name.orEmpty(),
                                subtitle = channel?.categoryName,
                                streamUrl = channel?.streamUrl.orEmpty(),
                                providerId = favorite.providerId,
                                categoryId = channel?.categoryId,
                                epgChannelId = channel?.epgChannelId
                            )
                        }
                        // MOVIE and VOD both look up movies. The else branch covers SERIES and
                        // every other type, using the series map.
                        ContentType.MOVIE, ContentType.VOD -> FavoriteUiModel(
                            favorite = favorite,
                            title = movieMap[favorite.contentId]?.name.orEmpty(),
                            subtitle = movieMap[favorite.contentId]?.year,
                            providerId = favorite.providerId
                        )
                        else -> FavoriteUiModel(
                            favorite = favorite,
                            title = seriesMap[favorite.contentId]?.name.orEmpty(),
                            subtitle = seriesMap[favorite.contentId]?.genre,
                            providerId = favorite.providerId
                        )
                    }
                }
            }
        }

    fun selectPreset(preset: SavedLibraryPreset) {
        _uiState.update { it.copy(preset = preset, isReorderMode = false, reorderItem = null, reorderItems = emptyList()) }
    }

    /**
     * Picks the item up for moving within its own list (the plain favourites or its group).
     */
    fun showItemOptions(item: FavoriteUiModel) {
        // The pending list holds items of the same kind and group as the picked item, in their
        // current order. Picking an ungrouped live channel collects all ungrouped live favourites.
        _uiState.update { state ->
            state.copy(
                isReorderMode = true,
                reorderItem = item.favorite,
                reorderItems = state.items.filter {
                    it.favorite.contentType == item.favorite.contentType && it.favorite.groupId == item.favorite.groupId
                }
            )
        }
    }

    fun showGroupOptions(group: SavedGroupManagementUiModel) {
        _uiState.update { it.copy(selectedGroup = group) }
    }

    fun dismissGroupOptions() {
        _uiState.update { it.copy(selectedGroup = null) }
    }

    fun deleteGroupItems(group: SavedGroupManagementUiModel) {
        // The favourites are taken before the dialog closes. They match on group id alone, across
        // every kind, and each removal passes that group id.
        val favorites = _uiState.value.items.filter { it.favorite.groupId == group.group.id }.map { it.favorite }
        dismissGroupOptions()
        viewModelScope.launch {
            favorites.forEach { favoriteRepository.removeFavorite(it.providerId, it.contentId, it.contentType, it.groupId) }
        }
    }

    /**
     * Moves the picked-up item by offset places, stopping at either end of its list.
     */
    fun moveItem(offset: Int) {
        _uiState.update { state ->
            val picked = state.reorderItem ?: return@update state
            val from = state.reorderItems.indexOfFirst { it.favorite.id == picked.id }
            if (from < 0) return@update state
            // With 4 items, the item at 0 moved by -1 stays at 0, and the item at 2 moved by +1
            // goes to 3.
            val to = (from + offset).coerceIn(0, state.reorderItems.lastIndex)
            val reordered = state.reorderItems.toMutableList().apply { add(to, removeAt(from)) }
            state.copy(reorderItems = reordered)
        }
    }

    /**
     * Writes the new order: the list is emptied and filled again in order, as adding puts an
     * entry at the end of its list.
     */
    fun saveReorder() {
        // The order is read before cancelReorderMode clears it. The screen leaves reorder mode at
        // once, while the writes run afterwards in the coroutine.
        val state = _uiState.value
        if (!state.isReorderMode) return
        val ordered = state.reorderItems.map { it.favorite }
        cancelReorderMode()
        viewModelScope.launch {
            ordered.forEach { favoriteRepository.removeFavorite(it.providerId, it.contentId, it.contentType, it.groupId) }
            ordered.forEach { favoriteRepository.addFavorite(it.providerId, it.contentId, it.contentType, it.groupId) }
        }
    }

    fun cancelReorderMode() {
        _uiState.update { it.copy(isReorderMode = false, reorderItem = null, reorderItems = emptyList()) }
    }

    /**
     * Removes only the picked-up item, with its own group id, and leaves reorder mode first.
     */
    fun removeReorderItem() {
        val picked = _uiState.value.reorderItem ?: return
        cancelReorderMode()
        viewModelScope.launch {
            favoriteRepository.removeFavorite(picked.providerId, picked.contentId, picked.contentType, picked.groupId)
        }
    }

    companion object {
        /**
         * Caps how many recent history entries are read for each provider.
         */
        private const val HISTORY_LIMIT = 50

        /**
         * Channels keyed by provider and id, and also by each raw variant id they merge.
         */
        fun associateByProviderAndAnyRawId(channels: List<Channel>): Map<Pair<Long, Long>, Channel> = buildMap {
            // Variant ids use putIfAbsent, so the first channel keeps a clashing raw id. A
            // channel's own id uses put, so it wins over any variant key that has the same pair.
            channels.forEach { channel ->
                channel.variants.forEach { variant -> putIfAbsent(channel.providerId to variant.rawChannelId, channel) }
                put(channel.providerId to channel.id, channel)
            }
        }
    }
}

/**
 * Despite its name, this handler removes the picked-up item, the same as FavoriteRemoveHandler.
 */
internal class FavoriteToggleHandler(private val viewModel: FavoritesViewModel) : () -> Unit {
    override fun invoke() = viewModel.removeReorderItem()
}

internal class FavoriteRemoveHandler(private val viewModel: FavoritesViewModel) : () -> Unit {
    override fun invoke() = viewModel.removeReorderItem()
}
