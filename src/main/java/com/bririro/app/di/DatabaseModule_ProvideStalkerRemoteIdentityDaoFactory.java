/*
 * Builds a StalkerRemoteIdentityDao by fetching the BririRoDatabase from its provider and handing
 * it to the module method on DatabaseModule.INSTANCE.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.StalkerRemoteIdentityDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideStalkerRemoteIdentityDaoFactory implements Factory<StalkerRemoteIdentityDao> {
  /**
   * Holds only the provider, not the database, so the database is looked up when get() runs.
   */
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideStalkerRemoteIdentityDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StalkerRemoteIdentityDao get() {
    return provideStalkerRemoteIdentityDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideStalkerRemoteIdentityDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideStalkerRemoteIdentityDaoFactory(dbProvider);
  }

  /**
   * Callers that already hold the database can call this directly. A null from the module method
   * becomes a NullPointerException here instead of reaching an injection site.
   */
  public static StalkerRemoteIdentityDao provideStalkerRemoteIdentityDao(BririRoDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStalkerRemoteIdentityDao(db));
  }
}
