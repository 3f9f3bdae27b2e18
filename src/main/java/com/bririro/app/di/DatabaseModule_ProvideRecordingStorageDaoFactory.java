/*
 * Supplies a RecordingStorageDao. get takes a BririRoDatabase from its provider, and
 * provideRecordingStorageDao obtains the DAO from DatabaseModule.INSTANCE and checks it for null.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.RecordingStorageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideRecordingStorageDaoFactory implements Factory<RecordingStorageDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideRecordingStorageDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecordingStorageDao get() {
    // The database is fetched on each call and no DAO is kept, so instance sharing is up to the
    // provider and the module.
    return provideRecordingStorageDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideRecordingStorageDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideRecordingStorageDaoFactory(dbProvider);
  }

  public static RecordingStorageDao provideRecordingStorageDao(BririRoDatabase db) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRecordingStorageDao(db));
  }
}
