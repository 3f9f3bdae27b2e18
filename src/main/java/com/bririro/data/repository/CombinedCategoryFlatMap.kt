/*
 * Streams the live categories of a combined profile. Each enabled member's categories, minus the
 * IDs that preferences mark hidden for LIVE content, are gathered per member and passed to
 * combineCategoryFlows.
 */
package com.bririro.data.repository

import com.bririro.domain.model.CombinedCategory
import com.bririro.domain.model.CombinedM3uProfile
import com.bririro.domain.model.ContentType

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private class CombinedCategoryFlatMap(
    private val repository: CombinedM3uRepositoryImpl
) {
    suspend operator fun invoke(collector: FlowCollector<List<CombinedCategory>>, profile: CombinedM3uProfile?) {
        // A null profile, or one whose members are all disabled, leaves this empty.
        val providerMembers = profile?.members.orEmpty().filter { it.enabled }
        // With no enabled members the collector receives exactly one empty list.
        val combinedCategoriesFlow = if (providerMembers.isEmpty()) {
            flowOf(emptyList())
        } else {
            // Each member's flow re-emits when either its category list or its hidden-ID set
            // changes.
            combineCategoryFlows(
                flows = providerMembers.map { member ->
                    combine(
                        repository.channelRepository.getCategories(member.providerId),
                        repository.preferencesRepository.getHiddenCategoryIds(member.providerId, ContentType.LIVE)
                    ) { categories, hiddenIds ->
                        categories.filterNot { category ->
                            hiddenIds.contains(category.id)
                        }
                    }
                },
                repository = repository,
                providerMembers = providerMembers
            )
        }
        // This forwards every list the chosen flow emits and suspends until that flow completes.
        collector.emitAll(combinedCategoriesFlow)
    }
}
