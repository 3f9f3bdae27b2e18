/*
 * Records a failed catalog section index attempt for a provider and content type, storing a
 * failure state chosen from the error and a sanitized message.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class XtreamCatalogSectionFailedJob(
    private val manager: SyncManager
) : suspend (Long, ContentType, Long, Throwable) -> Unit {
    override suspend fun invoke(providerId: Long, type: ContentType, syncVersion: Long, error: Throwable) {
        val s = type.name; val st = XtreamIndexRecoveryPolicy.failureState(error); val m = manager.sanitizeThrowableMessage(error)
        // The sync version is passed as both the job's version and its last attempt time.
        manager.upsertXtreamIndexJob(providerId, s, st, syncVersion, lastAttemptAt = syncVersion, lastError = m)
    }
}
