/*
 * Supplies a ProviderDao from a BririRoDatabase. get resolves the database, provideProviderDao
 * asks DatabaseModule.INSTANCE for the DAO, and the result is checked for null.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.ProviderDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideProviderDaoFactory implements Factory<ProviderDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideProviderDaoFactory(Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProviderDao get() {
    return provideProviderDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideProviderDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideProviderDaoFactory(dbProvider);
  }

  public static ProviderDao provideProviderDao(BririRoDatabase db) {
    // checkNotNullFromProvides throws NullPointerException on a null module result, so dependents
    // never get a null ProviderDao.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderDao(db));
  }
}
