/*
 * Asks the movie DAO to restore saved watch progress for one provider during incremental sync.
 */
package com.bririro.data.sync

private class XtreamIncrementalRestoreWatchProgress(
    private val manager: SyncManager
) : suspend (Long) -> Unit {
    override suspend fun invoke(providerId: Long) {
        manager.movieDao.restoreWatchProgress(providerId)
    }
}
