/*
 * Produces a VodCategoryHydrationDao on demand. get() resolves the BririRoDatabase, then the
 * static provide method asks DatabaseModule for the DAO and checks that it is not null.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.VodCategoryHydrationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideVodCategoryHydrationDaoFactory implements Factory<VodCategoryHydrationDao> {
  /**
   * Set once in the constructor and final, so the database source cannot change after
   * construction.
   */
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideVodCategoryHydrationDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public VodCategoryHydrationDao get() {
    // Each call repeats both steps, so the factory holds no DAO of its own and adds no reuse.
    return provideVodCategoryHydrationDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideVodCategoryHydrationDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideVodCategoryHydrationDaoFactory(dbProvider);
  }

  public static VodCategoryHydrationDao provideVodCategoryHydrationDao(BririRoDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideVodCategoryHydrationDao(db));
  }
}
