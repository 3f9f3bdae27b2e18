/*
 * Implements BackupRestoreStatusStore as a singleton, built from the restore ledger DAO and the
 * pending restore coordinator, which it holds as its only two dependencies.
 */
package com.bririro.data.manager

import com.bririro.data.local.dao.BackupRestoreLedgerDao
import com.bririro.domain.manager.BackupRestoreStatusStore
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BackupRestoreStatusStoreImpl @Inject constructor(
    private val ledgerDao: BackupRestoreLedgerDao,
    private val coordinator: PendingBackupRestoreCoordinator
) : BackupRestoreStatusStore
