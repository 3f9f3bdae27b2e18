/*
 * Builds DatabaseStartupCoordinator objects, giving each one a Context resolved at once and the
 * database only as a deferred handle.
 */
package com.bririro.app;

import android.content.Context;

import com.bririro.data.local.BririRoDatabase;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DatabaseStartupCoordinator_Factory implements Factory<DatabaseStartupCoordinator> {
  private final Provider<BririRoDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  public DatabaseStartupCoordinator_Factory(Provider<BririRoDatabase> databaseProvider,
      Provider<Context> contextProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseStartupCoordinator get() {
    // DoubleCheck.lazy wraps the provider so the database is obtained on the first Lazy.get call
    // and that same value is returned afterwards; a new Lazy is made for each coordinator, so the
    // caching is per instance.
    return newInstance(DoubleCheck.lazy(databaseProvider), contextProvider.get());
  }

  public static DatabaseStartupCoordinator_Factory create(
      Provider<BririRoDatabase> databaseProvider, Provider<Context> contextProvider) {
    return new DatabaseStartupCoordinator_Factory(databaseProvider, contextProvider);
  }

  public static DatabaseStartupCoordinator newInstance(Lazy<BririRoDatabase> database,
      Context context) {
    return new DatabaseStartupCoordinator(database, context);
  }
}
