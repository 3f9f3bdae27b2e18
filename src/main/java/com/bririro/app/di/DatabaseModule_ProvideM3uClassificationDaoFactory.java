/*
 * Supplies an M3uClassificationDao from a BririRoDatabase. create stores the database provider,
 * get resolves it, and the static method asks DatabaseModule.INSTANCE for the DAO.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.M3uClassificationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideM3uClassificationDaoFactory implements Factory<M3uClassificationDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideM3uClassificationDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public M3uClassificationDao get() {
    // Nothing is cached here, so each call reaches the provider and the module again.
    return provideM3uClassificationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideM3uClassificationDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideM3uClassificationDaoFactory(dbProvider);
  }

  public static M3uClassificationDao provideM3uClassificationDao(BririRoDatabase db) {
    // Wrapping the module call in checkNotNullFromProvides turns a null result into a
    // NullPointerException when the DAO is requested.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideM3uClassificationDao(db));
  }
}
