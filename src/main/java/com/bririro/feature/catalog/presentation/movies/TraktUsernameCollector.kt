package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktAccountState

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the username while the account is connected, otherwise null.
 */
internal class TraktUsernameCollector(
    private val collector: FlowCollector<String?>
) : FlowCollector<TraktAccountState> {
    override suspend fun emit(value: TraktAccountState) {
        // A disconnected account always maps to null, even when a username is still set.
        val username = value.username.takeIf { value.connected }
        collector.emit(username)
    }
}
