/*
 * Builds PluginsViewModel for Dagger from one dependency. The factory stores a provider of
 * SystemPluginManagementPort. Each get asks that provider for a port and passes it to newInstance,
 * which calls the constructor.
 */
package com.bririro.feature.system.presentation.plugins;

import com.bririro.feature.system.api.SystemPluginManagementPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PluginsViewModel_Factory implements Factory<PluginsViewModel> {
  /**
   * The provider itself is kept, so the port is resolved on each get rather than once at
   * construction.
   */
  private final Provider<SystemPluginManagementPort> pluginManagementProvider;

  public PluginsViewModel_Factory(
      Provider<SystemPluginManagementPort> pluginManagementProvider) {
    this.pluginManagementProvider = pluginManagementProvider;
  }

  @Override
  public PluginsViewModel get() {
    // Every call builds a new PluginsViewModel; whether the port instance is shared depends on the
    // provider.
    return newInstance(pluginManagementProvider.get());
  }

  public static PluginsViewModel_Factory create(
      Provider<SystemPluginManagementPort> pluginManagementProvider) {
    return new PluginsViewModel_Factory(pluginManagementProvider);
  }

  /**
   * Static, so a caller that already holds a port can build the ViewModel without a factory.
   */
  public static PluginsViewModel newInstance(SystemPluginManagementPort pluginManagement) {
    return new PluginsViewModel(pluginManagement);
  }
}
