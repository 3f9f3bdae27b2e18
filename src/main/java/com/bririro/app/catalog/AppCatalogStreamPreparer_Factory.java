/*
 * Builds an AppCatalogStreamPreparer from a BririRoPluginManager. get pulls the manager from its
 * provider and hands it to newInstance, which calls the constructor.
 */
package com.bririro.app.catalog;

import com.bririro.app.plugins.BririRoPluginManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppCatalogStreamPreparer_Factory implements Factory<AppCatalogStreamPreparer> {
  private final Provider<BririRoPluginManager> pluginManagerProvider;

  public AppCatalogStreamPreparer_Factory(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    this.pluginManagerProvider = pluginManagerProvider;
  }

  @Override
  public AppCatalogStreamPreparer get() {
    // A new preparer comes back on each call. Whether preparers share one plugin manager depends
    // only on what the provider returns.
    return newInstance(pluginManagerProvider.get());
  }

  public static AppCatalogStreamPreparer_Factory create(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    return new AppCatalogStreamPreparer_Factory(pluginManagerProvider);
  }

  public static AppCatalogStreamPreparer newInstance(BririRoPluginManager pluginManager) {
    return new AppCatalogStreamPreparer(pluginManager);
  }
}
