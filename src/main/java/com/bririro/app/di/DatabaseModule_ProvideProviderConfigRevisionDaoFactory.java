/*
 * Supplies a ProviderConfigRevisionDao. get pulls a BririRoDatabase from its provider, and the
 * static method obtains the DAO from DatabaseModule.INSTANCE and rejects a null result.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.ProviderConfigRevisionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideProviderConfigRevisionDaoFactory implements Factory<ProviderConfigRevisionDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideProviderConfigRevisionDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProviderConfigRevisionDao get() {
    // No DAO is kept between calls, so each get goes back to the provider and the module.
    return provideProviderConfigRevisionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideProviderConfigRevisionDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideProviderConfigRevisionDaoFactory(dbProvider);
  }

  public static ProviderConfigRevisionDao provideProviderConfigRevisionDao(BririRoDatabase db) {
    // A null from the module ends in a NullPointerException from checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderConfigRevisionDao(db));
  }
}
