/*
 * Adapts a stream of Trakt account states into a stream of usernames and hands each result to the
 * wrapped collector.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktAccountState
import kotlinx.coroutines.flow.FlowCollector

private class TraktUsernameMap(
    private val collector: FlowCollector<String?>
) : FlowCollector<TraktAccountState> {
    override suspend fun emit(value: TraktAccountState) {
        // Only a connected account yields a username.
        val mapped = if (value.connected) value.username else null
        // Emits once per incoming state, so repeated states produce repeated values.
        collector.emit(mapped)
    }
}
