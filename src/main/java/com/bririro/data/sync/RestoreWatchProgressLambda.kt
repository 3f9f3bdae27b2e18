/*
 * Has the movie DAO restore watch progress for one provider.
 */
package com.bririro.data.sync

private suspend fun restoreWatchProgress(
    manager: SyncManager,
    providerId: Long
) {
    manager.movieDao.restoreWatchProgress(providerId)
}
