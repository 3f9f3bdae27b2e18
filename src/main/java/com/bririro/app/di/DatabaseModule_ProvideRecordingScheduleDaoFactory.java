/*
 * Supplies a RecordingScheduleDao from a BririRoDatabase. create stores the provider, get resolves
 * the database, and the static method gets the DAO from DatabaseModule.INSTANCE.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.RecordingScheduleDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideRecordingScheduleDaoFactory implements Factory<RecordingScheduleDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideRecordingScheduleDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecordingScheduleDao get() {
    // Every call repeats the lookup, so whether the same DAO comes back depends only on the
    // provider and the module.
    return provideRecordingScheduleDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideRecordingScheduleDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideRecordingScheduleDaoFactory(dbProvider);
  }

  public static RecordingScheduleDao provideRecordingScheduleDao(BririRoDatabase db) {
    // A null module result becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideRecordingScheduleDao(db));
  }
}
