package com.bririro.app.di;

import android.content.Context;

import com.bririro.data.local.BririRoDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Builds BririRoDatabase from a Context. Each get() calls the module again, and this class
 * keeps no database instance of its own.
 */
public final class DatabaseModule_ProvideDatabaseFactory implements Factory<BririRoDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BririRoDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static BririRoDatabase provideDatabase(Context context) {
    // If the module returns null, this throws here rather than handing out a null database.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
