package com.bririro.feature.live.presentation.home

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ActiveLiveSourceOption
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.CombinedM3uProfileMember
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LiveTvChannelMode
import com.bririro.domain.model.LiveTvQuickFilterVisibilityMode
import com.bririro.domain.model.Program

/**
 * The live home screen's state. categories holds the synthetic ones (-999 favourites, -998 recent,
 * -1000000 all channels) first, then custom groups, then the provider's; filteredChannels is the selected
 * category's channels matching channelSearchQuery, up to the loaded page.
 */
data class HomeUiState(
    val provider: LegacyProvider? = null,
    val allProviders: List<LegacyProvider> = emptyList(),
    val liveSourceOptions: List<ActiveLiveSourceOption> = emptyList(),
    val categories: List<Category> = emptyList(),
    val selectedCategory: Category? = null,
    val filteredChannels: List<Channel> = emptyList(),
    val channelSearchQuery: String = "",
    val categorySearchQuery: String = "",
    val hasChannels: Boolean = false,
    val hasMoreChannels: Boolean = false,
    val isLoading: Boolean = true,
    val showDialog: Boolean = false,
    val selectedChannelForDialog: Channel? = null,
    val shouldRestoreCategoryFocus: Boolean = false,
    val userMessage: String? = null,
    val activeLiveSource: ActiveLiveSource? = null,
    val activeLiveSourceTitle: String = "",
    val showLiveSourceSwitcher: Boolean = false,
    val isCombinedLiveSource: Boolean = false,
    val selectedCombinedSourceProviderId: Long? = null,
    val currentCombinedProfileMembers: List<CombinedM3uProfileMember> = emptyList(),
    val liveTvChannelMode: LiveTvChannelMode = LiveTvChannelMode.STANDARD,
    val liveTvAutoHideCategories: Boolean = false,
    val multiviewChannelCount: Int = 0,
    val isChannelReorderMode: Boolean = false,
    val reorderCategory: Category? = null,
    val selectedCategoryForOptions: Category? = null,
    val pinnedCategoryIds: Set<Long> = emptySet(),
    val hiddenLiveCategories: List<Category> = emptyList(),
    val savedCategoryFilters: List<String> = emptyList(),
    val dialogGroupMemberships: List<Long> = emptyList(),
    val parentalControlLevel: Int = 0,
    val unlockedCategoryIds: Set<Long> = emptySet(),
    val groupToRename: Category? = null,
    val renameGroupError: String? = null,
    val showRenameGroupDialog: Boolean = false,
    val groupToDelete: Category? = null,
    val showDeleteGroupDialog: Boolean = false,
    val isCategoriesLoading: Boolean = true,
    val errorMessage: String? = null,
    val lastVisitedCategory: Category? = null,
    val multiviewSlotCapacity: Int = 0,
    val shouldAutoFocusFirstChannelOnEntry: Boolean = false,
    val liveTvQuickFilterVisibilityMode: LiveTvQuickFilterVisibilityMode = LiveTvQuickFilterVisibilityMode.WHEN_AVAILABLE,
    val activeCategoryFilter: String? = null,
    val shouldRestoreQuickFilterFocus: Boolean = false,
    val isSyncingInBackground: Boolean = false,
    val showSyncingState: Boolean = false,
    // Cleared on a source switch, as applyActiveSource does.
    val orderedCategoryIds: List<Long> = emptyList(),
    val currentProgramsByChannel: Map<Long, Program>? = null,
    val selectedChannel: Channel? = null,
    val scopedCategories: List<Category> = emptyList(),
    val isRefreshing: Boolean = false,
    val hasError: Boolean = false,
    val isTvBackdropActive: Boolean = false
)
