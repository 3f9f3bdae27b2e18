/*
 * Builds AppSystemPluginManagementAdapter objects for Dagger. The constructor stores two
 * providers, get() resolves both and passes them to newInstance, and newInstance calls the adapter
 * constructor. create() is the static way to obtain the factory, and the factory holds no state
 * beyond the two providers.
 */
package com.bririro.app.system;

import com.bririro.app.plugins.BririRoPluginManager;
import com.bririro.domain.provider.ProviderSourceRegistry;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSystemPluginManagementAdapter_Factory implements Factory<AppSystemPluginManagementAdapter> {
  private final Provider<BririRoPluginManager> pluginManagerProvider;

  private final Provider<ProviderSourceRegistry> providerSourceRegistryProvider;

  public AppSystemPluginManagementAdapter_Factory(
      Provider<BririRoPluginManager> pluginManagerProvider,
      Provider<ProviderSourceRegistry> providerSourceRegistryProvider) {
    this.pluginManagerProvider = pluginManagerProvider;
    this.providerSourceRegistryProvider = providerSourceRegistryProvider;
  }

  @Override
  public AppSystemPluginManagementAdapter get() {
    // Both providers are resolved on every call, plugin manager first, and each get() returns a
    // newly constructed adapter.
    return newInstance(pluginManagerProvider.get(), providerSourceRegistryProvider.get());
  }

  public static AppSystemPluginManagementAdapter_Factory create(
      Provider<BririRoPluginManager> pluginManagerProvider,
      Provider<ProviderSourceRegistry> providerSourceRegistryProvider) {
    return new AppSystemPluginManagementAdapter_Factory(pluginManagerProvider, providerSourceRegistryProvider);
  }

  /**
   * Takes already resolved dependencies, so an adapter can be built without any provider involved.
   */
  public static AppSystemPluginManagementAdapter newInstance(
      BririRoPluginManager pluginManager, ProviderSourceRegistry providerSourceRegistry) {
    return new AppSystemPluginManagementAdapter(pluginManager, providerSourceRegistry);
  }
}
