/*
 * Supplies AppLivePreviewStreamPreparer instances to Dagger from a BririRoPluginManager provider.
 * get() reads the provider and passes the plugin manager to newInstance, which calls the
 * preparer's constructor.
 */
package com.bririro.app.live;

import com.bririro.app.plugins.BririRoPluginManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppLivePreviewStreamPreparer_Factory implements Factory<AppLivePreviewStreamPreparer> {
  private final Provider<BririRoPluginManager> pluginManagerProvider;

  public AppLivePreviewStreamPreparer_Factory(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    this.pluginManagerProvider = pluginManagerProvider;
  }

  @Override
  public AppLivePreviewStreamPreparer get() {
    return newInstance(pluginManagerProvider.get());
  }

  public static AppLivePreviewStreamPreparer_Factory create(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    return new AppLivePreviewStreamPreparer_Factory(pluginManagerProvider);
  }

  /**
   * Because newInstance is static, code that already holds a plugin manager can build a preparer
   * without any provider.
   */
  public static AppLivePreviewStreamPreparer newInstance(BririRoPluginManager pluginManager) {
    return new AppLivePreviewStreamPreparer(pluginManager);
  }
}
