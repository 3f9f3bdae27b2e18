/*
 * Supplies a ProviderSnapshotDao. get fetches a BririRoDatabase, and provideProviderSnapshotDao
 * turns it into the DAO through DatabaseModule.INSTANCE.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.ProviderSnapshotDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideProviderSnapshotDaoFactory implements Factory<ProviderSnapshotDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideProviderSnapshotDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProviderSnapshotDao get() {
    // Nothing is cached, so every call reaches the provider and the module anew.
    return provideProviderSnapshotDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideProviderSnapshotDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideProviderSnapshotDaoFactory(dbProvider);
  }

  public static ProviderSnapshotDao provideProviderSnapshotDao(BririRoDatabase db) {
    // checkNotNullFromProvides makes a null module result fail with NullPointerException instead
    // of being returned.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderSnapshotDao(db));
  }
}
