/*
 * Hands out a VodCatalogEntryDao taken from the BririRoDatabase that its provider yields, through
 * DatabaseModule's provideVodCatalogEntryDao.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.VodCatalogEntryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideVodCatalogEntryDaoFactory implements Factory<VodCatalogEntryDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideVodCatalogEntryDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public VodCatalogEntryDao get() {
    return provideVodCatalogEntryDao(dbProvider.get());
  }

  /**
   * Static builder used in place of the constructor. It only stores the provider, so the database
   * is not requested until get() runs.
   */
  public static DatabaseModule_ProvideVodCatalogEntryDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideVodCatalogEntryDaoFactory(dbProvider);
  }

  /**
   * Fails fast with a NullPointerException if the module returns null.
   */
  public static VodCatalogEntryDao provideVodCatalogEntryDao(BririRoDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideVodCatalogEntryDao(db));
  }
}
