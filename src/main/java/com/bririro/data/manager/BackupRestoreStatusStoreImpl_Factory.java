/*
 * Creates BackupRestoreStatusStoreImpl objects for Dagger from a ledger DAO provider and a
 * PendingBackupRestoreCoordinator provider. get() resolves both in that order, and newInstance
 * passes them to the store's constructor.
 */
package com.bririro.data.manager;

import com.bririro.data.local.dao.BackupRestoreLedgerDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BackupRestoreStatusStoreImpl_Factory implements Factory<BackupRestoreStatusStoreImpl> {
  private final Provider<BackupRestoreLedgerDao> ledgerDaoProvider;

  private final Provider<PendingBackupRestoreCoordinator> coordinatorProvider;

  public BackupRestoreStatusStoreImpl_Factory(
      Provider<BackupRestoreLedgerDao> ledgerDaoProvider,
      Provider<PendingBackupRestoreCoordinator> coordinatorProvider) {
    this.ledgerDaoProvider = ledgerDaoProvider;
    this.coordinatorProvider = coordinatorProvider;
  }

  @Override
  public BackupRestoreStatusStoreImpl get() {
    // Both providers are resolved again on each call, so every get() returns a separate store
    // object.
    return newInstance(ledgerDaoProvider.get(), coordinatorProvider.get());
  }

  public static BackupRestoreStatusStoreImpl_Factory create(
      Provider<BackupRestoreLedgerDao> ledgerDaoProvider,
      Provider<PendingBackupRestoreCoordinator> coordinatorProvider) {
    return new BackupRestoreStatusStoreImpl_Factory(ledgerDaoProvider, coordinatorProvider);
  }

  /**
   * The two parameter types differ, so swapping the arguments is a compile error rather than a
   * silent mix-up.
   */
  public static BackupRestoreStatusStoreImpl newInstance(BackupRestoreLedgerDao ledgerDao,
      PendingBackupRestoreCoordinator coordinator) {
    return new BackupRestoreStatusStoreImpl(ledgerDao, coordinator);
  }
}
