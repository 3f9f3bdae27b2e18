/*
 * Turns already-loaded channel entities into a live list of domain channels for the requested ids.
 * It widens them to every entity sharing their logical group ids, then combines them with parental
 * control, presentation settings and decorative-row preferences, so a change in any of these
 * rebuilds the list on Dispatchers.Default.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.ChannelBrowseEntity
import com.bririro.domain.model.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

/**
 * Returns only after emitAll has collected the chosen flow to its end.
 */
internal suspend fun ChannelRepositoryImpl.emitChannelsByIds(
    collector: FlowCollector<List<Channel>>,
    entities: List<ChannelBrowseEntity>,
    ids: List<Long>
) {
    collector.emitAll(
        if (entities.isEmpty()) {
            // With no entities, one empty list is emitted and no preferences or DAO queries are
            // read.
            flowOf(emptyList())
        } else {
            // Blank ids are dropped and duplicates removed, so entities with "a", "", "a", "b"
            // query the DAO for ["a", "b"].
            entities.mapNotNull { it.logicalGroupId.takeIf(String::isNotBlank) }.distinct().let { logicalGroupIds ->
                // Without logical group ids the direct entities double as the grouped ones.
                if (logicalGroupIds.isEmpty()) flowOf(entities) else channelDao.getByLogicalGroupIds(logicalGroupIds)
            }.let { groupedEntities ->
                combine(
                    flowOf(entities),
                    groupedEntities,
                    preferencesRepository.parentalControlLevel,
                    currentPresentationSettingsFlow(),
                    preferencesRepository.hideDecorativeLiveRows
                ) { directEntities, groupedEntitiesValue, parentalControlLevel, presentationSettings, hideDecorativeLiveRows ->
                    val visibleDirectEntities = applyVisibilityFilter(
                        channels = directEntities,
                        parentalControlLevel = parentalControlLevel,
                        hiddenGroups = emptySet(),
                        hideDecorativeLiveRows = hideDecorativeLiveRows
                    )
                    // Both lists pass the same filter with no hidden groups, so group hiding is
                    // not applied here.
                    val visibleGroupedEntities = applyVisibilityFilter(
                        channels = groupedEntitiesValue,
                        parentalControlLevel = parentalControlLevel,
                        hiddenGroups = emptySet(),
                        hideDecorativeLiveRows = hideDecorativeLiveRows
                    )
                    // Takes unfiltered direct entities plus visible grouped ones, resolving each
                    // provider once per emission: providers 1, 1, 2 give two stalkerPortalRoot
                    // calls.
                    val portalUrlByProvider = (directEntities + visibleGroupedEntities)
                        .asSequence()
                        .map { it.providerId }
                        .distinct()
                        .associateWith { providerId -> stalkerPortalRoot(providerId) }
                    // Ordering falls back to the visible direct entities when filtering leaves no
                    // grouped ones; unknown providers map to null.
                    buildChannelsForRequestedIds(
                        requestedIds = ids,
                        directEntities = visibleDirectEntities,
                        orderedEntities = visibleGroupedEntities.ifEmpty { visibleDirectEntities },
                        presentationSettings = presentationSettings,
                        portalUrlForProvider = { providerId -> portalUrlByProvider[providerId] }
                    )
                }
            }.flowOn(Dispatchers.Default)
        }
    )
}
