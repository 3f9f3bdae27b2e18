/*
 * Builds StartupWorkRegistry objects for a Dagger graph by reading a Context from the held
 * provider on each get call and handing it to the constructor.
 */
package com.bririro.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartupWorkRegistry_Factory implements Factory<StartupWorkRegistry> {
  private final Provider<Context> contextProvider;

  public StartupWorkRegistry_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StartupWorkRegistry get() {
    // Each call reads the provider again and constructs a new registry, so nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static StartupWorkRegistry_Factory create(Provider<Context> contextProvider) {
    return new StartupWorkRegistry_Factory(contextProvider);
  }

  /**
   * Lets callers that already hold a Context build a registry without a provider.
   */
  public static StartupWorkRegistry newInstance(Context context) {
    return new StartupWorkRegistry(context);
  }
}
