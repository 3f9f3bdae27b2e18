/*
 * Supplies a BackupRestoreCheckpointDao from a BririRoDatabase. get resolves the database through
 * its provider and hands it to the static provide method, which asks DatabaseModule.INSTANCE for
 * the DAO and checks it before returning.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.BackupRestoreCheckpointDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideBackupRestoreCheckpointDaoFactory implements Factory<BackupRestoreCheckpointDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideBackupRestoreCheckpointDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public BackupRestoreCheckpointDao get() {
    return provideBackupRestoreCheckpointDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideBackupRestoreCheckpointDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideBackupRestoreCheckpointDaoFactory(dbProvider);
  }

  public static BackupRestoreCheckpointDao provideBackupRestoreCheckpointDao(
      BririRoDatabase db) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a
    // missing DAO fails at this point rather than being handed to callers.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBackupRestoreCheckpointDao(db));
  }
}
