package com.bririro.feature.live.presentation.home

import com.bririro.domain.model.ActiveLiveSourceOption
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider

/**
 * The live home screen's state. categories holds the synthetic ones (-999 favourites, -1000000
 * all channels) first, then custom groups, then the provider's; filteredChannels is the selected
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
    val message: String? = null
)
