/*
 * Syncs the category shell for one content type of an Xtream provider through the manager's
 * section executor. The section label is derived from the type, and the work is tied to the given
 * sync session.
 */
package com.bririro.data.sync

import com.bririro.data.remote.xtream.XtreamProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

private class XtreamCategoryShellSyncAction(
    private val manager: SyncManager
) {
    suspend operator fun invoke(
        provider: LegacyProvider,
        xtreamProvider: XtreamProvider,
        type: ContentType,
        sessionId: Long,
        progress: (String) -> Unit
    ) {
        with(manager) {
            // getOrThrow rethrows a failure from the executor's result, so this action returns
            // normally only on success and callers must handle the exception.
            xtreamCatalogSectionExecutor.syncCategoryShell(
                provider = provider,
                xtreamProvider = xtreamProvider,
                type = type,
                sectionLabel = xtreamIndexSectionLabel(type),
                sessionId = sessionId,
                progress = progress
            ).getOrThrow()
        }
    }
}
