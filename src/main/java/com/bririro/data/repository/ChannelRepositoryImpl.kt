package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.remote.stalker.portalWildcardLiveCategoryId
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.entity.CategoryCount
import com.bririro.data.local.entity.ChannelBrowseEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.GroupedChannelLabelMode
import com.bririro.domain.model.LiveChannelGroupingMode
import com.bririro.domain.model.LiveChannelObservedQuality
import com.bririro.domain.model.LiveChannelVariant
import com.bririro.domain.model.LiveVariantPreferenceMode
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.repository.ChannelRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@Singleton
class ChannelRepositoryImpl @Inject constructor(
    internal val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val providerDao: ProviderDao,
    internal val preferencesRepository: PreferencesRepository
) : ChannelRepository {
    /**
     * How grouped uploads of a channel are shown: numbering, grouping, the label and which upload
     * represents the group (the user's approved choice per logical group first, then the one that
     * last played well).
     */
    data class ChannelPresentationSettings(
        val numberingMode: ChannelNumberingMode = ChannelNumberingMode.GROUP,
        val groupingMode: LiveChannelGroupingMode = LiveChannelGroupingMode.GROUPED,
        val labelMode: GroupedChannelLabelMode = GroupedChannelLabelMode.CANONICAL,
        val preferenceMode: LiveVariantPreferenceMode = LiveVariantPreferenceMode.BALANCED,
        val approvedVariantsByProvider: Map<String, Long> = emptyMap(),
        val approvedRecommendedVariantIds: Map<Long, LiveChannelObservedQuality> = emptyMap()
    )

    /**
     * Each category carries the number of its channels, which live home's sidebar shows (a portal's
     * "*" category all of them); from parental control level 3 adult and protected categories are
     * left out. The builder's first entry, All Channels, is dropped: the screens place their own.
     */
    override fun getCategories(providerId: Long): Flow<List<Category>> =
        combine(
            categoryDao.getByProviderAndType(providerId, ContentType.LIVE.name),
            // Counted as the lists show them: a grouped channel's uploads once, decorative rows left out.
            preferencesRepository.liveChannelGroupingMode.flatMapLatest { mode -> flow<List<CategoryCount>> { emitDecorativeCategoryCounts(this, mode to true, providerId) } },
            preferencesRepository.parentalControlLevel
        ) { rows, counts, level ->
            val wildcard = CategoryCount(portalWildcardLiveCategoryId(providerId), counts.sumOf { it.item_count })
            buildChannelCategories(rows, counts + wildcard, level, emptySet()).drop(1)
        }

    override suspend fun getChannel(id: Long): Channel? = channelDao.getById(id)?.toDomain()

    override suspend fun setCategoryProtected(providerId: Long, categoryId: Long, isProtected: Boolean) =
        categoryDao.setUserProtected(providerId, categoryId, ContentType.LIVE.name, isProtected)

    override fun searchChannels(providerId: Long, query: String): Flow<List<Channel>> =
        channelDao.searchBrowse(providerId, query, SEARCH_LIMIT).map { rows -> rows.map { it.toDomain() } }

    /**
     * The channels in the order of ids; a channel of a logical group shows as the group's
     * representative with every upload as a variant.
     */
    override fun getChannelsByIds(ids: List<Long>): Flow<List<Channel>> {
        if (ids.isEmpty()) return flowOf(emptyList())
        return channelDao.getBrowseByIds(ids).flatMapLatest { entities -> flow { emitChannelsByIds(this, entities, ids) } }
    }

    @Suppress("UNCHECKED_CAST")
    internal fun currentPresentationSettingsFlow(): Flow<ChannelPresentationSettings> = combine(
        preferencesRepository.liveChannelNumberingMode,
        preferencesRepository.liveChannelGroupingMode,
        preferencesRepository.groupedChannelLabelMode,
        preferencesRepository.liveVariantPreferenceMode,
        preferencesRepository.liveVariantSelections,
        preferencesRepository.liveVariantObservations
    ) { values ->
        buildPresentationSettings(
            presentationModes(
                values[0] as ChannelNumberingMode,
                values[1] as LiveChannelGroupingMode,
                values[2] as GroupedChannelLabelMode,
                values[3] as LiveVariantPreferenceMode
            ),
            values[4] as Map<String, Long>,
            values[5] as Map<Long, LiveChannelObservedQuality>
        )
    }

    /**
     * From parental control level 3 upwards adult and protected channels are left out, as are the
     * channels of hidden categories and, when asked, decorative rows.
     */
    internal fun applyVisibilityFilter(
        channels: List<ChannelBrowseEntity>,
        parentalControlLevel: Int,
        hiddenGroups: Set<Long>,
        hideDecorativeLiveRows: Boolean
    ): List<ChannelBrowseEntity> = channels.filter { channel ->
        !(parentalControlLevel >= 3 && (channel.isAdult || channel.isUserProtected)) &&
            channel.categoryId !in hiddenGroups &&
            !(hideDecorativeLiveRows && channel.isDecorative)
    }

    /**
     * A Stalker portal's root address ("http://host:port/"), against which its relative logo
     * paths are read; null for other providers.
     */
    internal suspend fun stalkerPortalRoot(providerId: Long): String? {
        val provider = providerDao.getById(providerId)?.takeIf { it.type == ProviderType.STALKER_PORTAL } ?: return null
        val url = provider.serverUrl.toHttpUrlOrNull() ?: return null
        return url.newBuilder().encodedPath("/").query(null).build().toString()
    }

    internal fun buildChannelsForRequestedIds(
        requestedIds: List<Long>,
        directEntities: List<ChannelBrowseEntity>,
        orderedEntities: List<ChannelBrowseEntity>,
        presentationSettings: ChannelPresentationSettings,
        portalUrlForProvider: (Long) -> String?
    ): List<Channel> {
        val directById = directEntities.associateBy { it.id }
        val groups = orderedEntities.filter { it.logicalGroupId.isNotBlank() }.groupBy { it.logicalGroupId }
        // Grouped, the uploads of one channel stand as its one representative.
        return requestedIds.mapNotNull { directById[it] }.distinctBy {
            it.logicalGroupId.takeIf { id -> id.isNotBlank() && presentationSettings.groupingMode == LiveChannelGroupingMode.GROUPED } ?: it.id
        }.mapIndexed { index, direct ->
            val members = groups[direct.logicalGroupId].orEmpty()
                .takeIf { presentationSettings.groupingMode == LiveChannelGroupingMode.GROUPED && it.size > 1 }
            val variants = members.orEmpty()
                .map { LiveChannelVariant(it.id, it.name, it.errorCount) }
                .sortedWith(NameLengthComparator(ErrorCountComparator(variantPreference(presentationSettings))))
            val chosenId = presentationSettings.approvedVariantsByProvider["${direct.providerId}|${direct.logicalGroupId}"]
                ?.takeIf { id -> variants.any { it.rawChannelId == id } }
                ?: variants.firstOrNull()?.rawChannelId
            val representative = members?.firstOrNull { it.id == chosenId } ?: direct
            val portalRoot = portalUrlForProvider(representative.providerId)
            representative.toDomain().copy(
                name = if (members != null && presentationSettings.labelMode == GroupedChannelLabelMode.CANONICAL) {
                    canonicalChannelName(representative.name)
                } else {
                    representative.name
                },
                number = when (presentationSettings.numberingMode) {
                    ChannelNumberingMode.GROUP -> index + 1
                    ChannelNumberingMode.PROVIDER -> representative.number
                    ChannelNumberingMode.HIDDEN -> 0
                },
                logoUrl = representative.logoUrl?.let { logo ->
                    if (portalRoot != null && !logo.contains("://")) portalRoot + logo.trimStart('/') else logo
                },
                variants = variants
            )
        }
    }

    /** A portal's "*" category holds every channel of the portal. */
    override fun getChannelsByCategory(providerId: Long, categoryId: Long?): Flow<List<Channel>> =
        ChannelsByNumberFlow(
            channelDao.getIdsByCategory(providerId, categoryId?.takeUnless { it == portalWildcardLiveCategoryId(providerId) }).flatMapLatest(::getChannelsByIds),
            this
        )

    /**
     * Under STABILITY_FIRST only failures count; otherwise the upload that last played well
     * comes first.
     */
    private fun variantPreference(settings: ChannelPresentationSettings): Comparator<LiveChannelVariant> =
        if (settings.preferenceMode == LiveVariantPreferenceMode.STABILITY_FIRST) {
            Comparator { _, _ -> 0 }
        } else {
            compareByDescending { settings.approvedRecommendedVariantIds[it.rawChannelId]?.lastSuccessfulAt ?: 0L }
        }

    /**
     * The address the provider's catalog gave the channel; a portal's is its internal stream URL,
     * which playback resolves through the portal's link.
     */
    override suspend fun getStreamInfo(channel: Channel): Result<StreamInfo> {
        providerDao.getById(channel.providerId)
            ?: return Result.error("The channel's provider no longer exists")
        if (channel.streamUrl.isBlank()) return Result.error("The channel has no stream address")
        return Result.success(StreamInfo(url = channel.streamUrl, title = channel.name))
    }

    /**
     * Channels in number order; channels with the same number keep their order.
     */
    internal fun sortChannelsByNumber(channels: List<Channel>): List<Channel> = channels.sortedBy { it.number }

    private fun ChannelEntity.toDomain(): Channel = Channel(
        id = id,
        providerId = providerId,
        name = name,
        streamId = streamId,
        streamUrl = streamUrl,
        number = number,
        logoUrl = logoUrl,
        categoryId = categoryId,
        epgChannelId = epgChannelId,
        isAdult = isAdult,
        isUserProtected = isUserProtected,
        catchUpSupported = catchUpSupported,
        catchUpDays = catchUpDays,
        logicalGroupId = logicalGroupId
    )

    private fun ChannelBrowseEntity.toDomain(): Channel = Channel(
        id = id,
        providerId = providerId,
        name = name,
        streamId = streamId,
        streamUrl = streamUrl,
        number = number,
        logoUrl = logoUrl,
        categoryId = categoryId,
        categoryName = categoryName,
        epgChannelId = epgChannelId,
        isAdult = isAdult,
        isUserProtected = isUserProtected,
        catchUpSupported = catchUpSupported,
        catchUpDays = catchUpDays,
        logicalGroupId = logicalGroupId
    )

    private companion object {
        const val SEARCH_LIMIT = 200
    }
}

/**
 * The name without bracketed tags and trailing quality marks: "BBC One HD [Backup]" gives
 * "BBC One".
 */
internal fun canonicalChannelName(name: String): String =
    name.replace(Regex("[\\[(][^\\])]*[\\])]"), " ")
        .replace(Regex("(?i)(\\s+(HD|FHD|UHD|SD|4K|HEVC|H265))+\\s*$"), "")
        .trim()
        .ifEmpty { name }
