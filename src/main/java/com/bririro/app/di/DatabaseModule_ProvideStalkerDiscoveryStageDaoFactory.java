/*
 * Supplies a StalkerDiscoveryStageDao from a BririRoDatabase. get resolves the database through
 * its provider and passes it to the static method, which delegates to DatabaseModule.INSTANCE.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.StalkerDiscoveryStageDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideStalkerDiscoveryStageDaoFactory implements Factory<StalkerDiscoveryStageDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideStalkerDiscoveryStageDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public StalkerDiscoveryStageDao get() {
    // Holds nothing between calls, so each get repeats both the provider lookup and the module
    // call.
    return provideStalkerDiscoveryStageDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideStalkerDiscoveryStageDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideStalkerDiscoveryStageDaoFactory(dbProvider);
  }

  public static StalkerDiscoveryStageDao provideStalkerDiscoveryStageDao(BririRoDatabase db) {
    // checkNotNullFromProvides throws NullPointerException if the module yields null.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStalkerDiscoveryStageDao(db));
  }
}
