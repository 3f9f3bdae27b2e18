/*
 * Supplies a ProviderDeletionCleanupDao from a BririRoDatabase. create keeps the database
 * provider, and get resolves it and calls the static provide method, which delegates to
 * DatabaseModule.INSTANCE and checks the result.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.ProviderDeletionCleanupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideProviderDeletionCleanupDaoFactory implements Factory<ProviderDeletionCleanupDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideProviderDeletionCleanupDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProviderDeletionCleanupDao get() {
    // Each call gets the database again, because this factory holds no state beyond its provider.
    return provideProviderDeletionCleanupDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideProviderDeletionCleanupDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideProviderDeletionCleanupDaoFactory(dbProvider);
  }

  public static ProviderDeletionCleanupDao provideProviderDeletionCleanupDao(BririRoDatabase db) {
    // Throws NullPointerException through checkNotNullFromProvides when the module returns null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderDeletionCleanupDao(db));
  }
}
