package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.first

/**
 * The active live source's side of the dashboard: its provider and live categories, the
 * favourite categories among them, and whether they are still loading.
 */
data class DashboardProvidersData(
    val activeProvider: LegacyProvider? = null,
    val providers: List<LegacyProvider> = emptyList(),
    val providerIds: List<Long> = emptyList(),
    val categories: List<Category> = emptyList(),
    val adultCategoryProviderIds: Set<Long> = emptySet(),
    val favoriteChannels: List<Channel> = emptyList(),
    val accountMoviesChannels: List<Channel> = emptyList(),
    val accountSeriesChannels: List<Channel> = emptyList(),
    val seriesRows: List<Series> = emptyList(),
    val continueWatchingList: List<PlaybackHistory> = emptyList(),
    val selectedCategoryId: Long = DashboardViewModel.ALL_CHANNELS_ID,
    val isLoading: Boolean = true,
    val favoriteCategoryIds: Set<Long> = emptySet(),
    val rememberedLiveCategoryId: Long? = null
)

/** A live source whose data could not be read, with the reason. */
data class AppDataSourceError(val source: ActiveLiveSource, val message: String?)

/** The categories less those the user hid for the provider. */
internal suspend fun List<Category>.applyHiddenCategoryFilters(
    preferencesRepository: PreferencesRepository,
    providerId: Long,
    type: ContentType
): List<Category> {
    val hidden = preferencesRepository.getHiddenCategoryIds(providerId, type).first()
    return filterNot { it.id in hidden }
}

/** The live side of a dashboard snapshot is what the live source gave. */
typealias DashboardLiveContext = DashboardProvidersData
