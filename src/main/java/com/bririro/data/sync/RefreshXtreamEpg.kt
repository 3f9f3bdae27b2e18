/*
 * Refreshes the provider's guide from the XMLTV URL through the EPG repository, passing the result
 * to requireResult.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

internal suspend fun ProviderEpgSyncExecutor.refreshXtreamEpg(
    provider: LegacyProvider,
    xmltvUrl: String
) {
    requireResult(epgRepository.refreshEpg(provider.id, xmltvUrl), "Failed to refresh EPG")
}
