/*
 * Maps each Trakt account state to the username while connected and to null otherwise, emitting
 * once per upstream value.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal class UsernameFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<com.bririro.domain.trakt.TraktAccountState>
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect(object : kotlinx.coroutines.flow.FlowCollector<com.bririro.domain.trakt.TraktAccountState> {
            override suspend fun emit(value: com.bririro.domain.trakt.TraktAccountState) {
                // Disconnected states yield null even if a username remains set.
                collector.emit(if (value.connected) value.username else null)
            }
        })
    }
}
