/*
 * Records each combined profile member list on the player view model, then passes the provider ids
 * of enabled members to the wrapped collector.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.CombinedM3uProfileMember

private class CombinedProviderIdsCollector<T>(
    private val unsafeFlow: kotlinx.coroutines.flow.FlowCollector<List<Long?>>,
    private val model: PlayerViewModel,
) : kotlinx.coroutines.flow.FlowCollector<T> {
    suspend fun emit(value: List<CombinedM3uProfileMember>) {
        model.currentCombinedProfileMembers = value
        // Disabled members are dropped, and member order is kept.
        unsafeFlow.emit(value.filter { it.enabled }.map { it.providerId })
    }

    override suspend fun emit(value: T) = emit(value as List<CombinedM3uProfileMember>)
}
