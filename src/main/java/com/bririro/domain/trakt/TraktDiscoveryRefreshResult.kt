/*
 * A refresh either succeeds with item and skipped counts or fails without detail.
 */
package com.bririro.domain.trakt

sealed interface TraktDiscoveryRefreshResult {
    data class Success(
        val itemCount: Int,
        val skipped: Int = 0
    ) : TraktDiscoveryRefreshResult

    data object Failure : TraktDiscoveryRefreshResult
}
