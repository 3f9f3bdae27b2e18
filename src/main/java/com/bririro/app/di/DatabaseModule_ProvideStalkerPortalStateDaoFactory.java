/*
 * Supplies a StalkerPortalStateDao to the dependency graph: it asks a BririRoDatabase provider for
 * the database, passes it to DatabaseModule's provideStalkerPortalStateDao, and rejects a null
 * result.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.StalkerPortalStateDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideStalkerPortalStateDaoFactory implements Factory<StalkerPortalStateDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideStalkerPortalStateDaoFactory(Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StalkerPortalStateDao get() {
    // The database is resolved on every call and the DAO is never cached here. Whether callers
    // share one DAO depends on the provider and the module method.
    return provideStalkerPortalStateDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideStalkerPortalStateDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideStalkerPortalStateDaoFactory(dbProvider);
  }

  public static StalkerPortalStateDao provideStalkerPortalStateDao(BririRoDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStalkerPortalStateDao(db));
  }
}
