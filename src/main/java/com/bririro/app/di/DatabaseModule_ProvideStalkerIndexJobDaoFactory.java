/*
 * Supplies a StalkerIndexJobDao by taking a BririRoDatabase from a provider and asking
 * DatabaseModule.INSTANCE for the DAO, then checking the result for null.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.StalkerIndexJobDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideStalkerIndexJobDaoFactory implements Factory<StalkerIndexJobDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideStalkerIndexJobDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StalkerIndexJobDao get() {
    // No instance is cached, so each call goes back to the provider and the module.
    return provideStalkerIndexJobDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideStalkerIndexJobDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideStalkerIndexJobDaoFactory(dbProvider);
  }

  public static StalkerIndexJobDao provideStalkerIndexJobDao(BririRoDatabase db) {
    // A null from the module raises NullPointerException rather than reaching callers.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStalkerIndexJobDao(db));
  }
}
