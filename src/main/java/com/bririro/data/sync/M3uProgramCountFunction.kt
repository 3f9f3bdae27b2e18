/*
 * A suspending function value that returns the stored program count for one provider, read from
 * the manager's programDao.
 */
package com.bririro.data.sync

private class M3uProgramCountFunction(
    private val manager: SyncManager
) : suspend (Long) -> Int {
    override suspend fun invoke(providerId: Long): Int {
        return manager.programDao.countByProvider(providerId)
    }
}
