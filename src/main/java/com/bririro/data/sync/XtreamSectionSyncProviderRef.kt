/*
 * Returns createXtreamSyncProvider as a suspending function reference for section syncs.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.LegacyProvider

/**
 * This points to the same method as xtreamSyncProviderRef.
 */
private fun SyncManager.xtreamSectionSyncProviderRef(): suspend (LegacyProvider, Boolean, Boolean) -> XtreamProvider =
    ::createXtreamSyncProvider
