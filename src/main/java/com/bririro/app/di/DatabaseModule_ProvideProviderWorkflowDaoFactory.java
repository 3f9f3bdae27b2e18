/*
 * Supplies a ProviderWorkflowDao by resolving a BririRoDatabase from its provider and asking
 * DatabaseModule.INSTANCE for the DAO. The static method also serves callers that already hold a
 * database.
 */
package com.bririro.app.di;

import com.bririro.data.local.BririRoDatabase;
import com.bririro.data.local.dao.ProviderWorkflowDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideProviderWorkflowDaoFactory implements Factory<ProviderWorkflowDao> {
  private final Provider<BririRoDatabase> dbProvider;

  public DatabaseModule_ProvideProviderWorkflowDaoFactory(
      Provider<BririRoDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProviderWorkflowDao get() {
    // The database is resolved anew on each call.
    return provideProviderWorkflowDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideProviderWorkflowDaoFactory create(
      Provider<BririRoDatabase> dbProvider) {
    return new DatabaseModule_ProvideProviderWorkflowDaoFactory(dbProvider);
  }

  public static ProviderWorkflowDao provideProviderWorkflowDao(BririRoDatabase db) {
    // checkNotNullFromProvides rejects a null from the module with NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideProviderWorkflowDao(db));
  }
}
