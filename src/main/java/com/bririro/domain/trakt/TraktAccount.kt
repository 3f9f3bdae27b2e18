/*
 * Contract for a Trakt account whose state is observed through a StateFlow; sign-in is split into
 * separate begin, complete and cancel suspend calls.
 */
package com.bririro.domain.trakt

import kotlinx.coroutines.flow.StateFlow

interface TraktAccount {
    val state: StateFlow<TraktAccountState>
    suspend fun load()
    suspend fun beginSignIn(): String
    suspend fun completeSignIn(callback: String)
    suspend fun cancelSignIn()
    suspend fun disconnect()
    suspend fun refreshProfile()
}
