/*
 * Deletes one provider session's staged rows for channels, movies, series and categories, each
 * cleared by its own DAO call.
 */
package com.bririro.data.sync

internal suspend fun SyncCatalogStore.clearSession(providerId: Long, sessionId: Long) {
    catalogSyncDao.clearChannelStages(providerId, sessionId)
    catalogSyncDao.clearMovieStages(providerId, sessionId)
    catalogSyncDao.clearSeriesStages(providerId, sessionId)
    catalogSyncDao.clearCategoryStages(providerId, sessionId)
}
