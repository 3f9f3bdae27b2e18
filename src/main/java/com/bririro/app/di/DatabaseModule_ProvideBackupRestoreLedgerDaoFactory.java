/*
 * Supplies a BackupRestoreLedgerDao. get fetches a BririRoDatabase from the provider and passes it
 * to provideBackupRestoreLedgerDao, which delegates to DatabaseModule.INSTANCE.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.BackupRestoreLedgerDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBackupRestoreLedgerDaoFactory implements Factory<BackupRestoreLedgerDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideBackupRestoreLedgerDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BackupRestoreLedgerDao get() {
    // The database is requested from the provider on every call and no DAO is stored, so reuse
    // depends on what the provider and the module return.
    return provideBackupRestoreLedgerDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideBackupRestoreLedgerDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideBackupRestoreLedgerDaoFactory(dbProvider);
  }

  public static BackupRestoreLedgerDao provideBackupRestoreLedgerDao(BririRoDatabase db) {
    // A null from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBackupRestoreLedgerDao(db));
  }
}
