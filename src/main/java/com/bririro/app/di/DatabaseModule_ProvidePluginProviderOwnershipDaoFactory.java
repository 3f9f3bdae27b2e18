/*
 * Supplies a PluginProviderOwnershipDao by taking a BririRoDatabase from a provider and asking
 * DatabaseModule.INSTANCE for the DAO. The static method can also be called directly with a
 * database already in hand.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.PluginProviderOwnershipDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvidePluginProviderOwnershipDaoFactory implements Factory<PluginProviderOwnershipDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvidePluginProviderOwnershipDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PluginProviderOwnershipDao get() {
    // Fetches the database fresh on each call.
    return providePluginProviderOwnershipDao(dbProvider.get());
  }

  public static DatabaseModule_ProvidePluginProviderOwnershipDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvidePluginProviderOwnershipDaoFactory(dbProvider);
  }

  public static PluginProviderOwnershipDao providePluginProviderOwnershipDao(BririRoDatabase db) {
    // The module's result passes through checkNotNullFromProvides, which throws
    // NullPointerException rather than return null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providePluginProviderOwnershipDao(db));
  }
}
