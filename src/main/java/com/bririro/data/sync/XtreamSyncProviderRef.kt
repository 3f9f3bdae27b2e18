/*
 * Returns createXtreamSyncProvider as a suspending function that builds an XtreamProvider from a
 * LegacyProvider and two flags.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.LegacyProvider

private fun SyncManager.xtreamSyncProviderRef(): suspend (LegacyProvider, Boolean, Boolean) -> XtreamProvider =
    ::createXtreamSyncProvider
