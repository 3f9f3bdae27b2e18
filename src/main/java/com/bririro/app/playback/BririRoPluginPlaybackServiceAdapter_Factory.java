/*
 * Produces BririRoPluginPlaybackServiceAdapter objects backed by a BririRoPluginManager taken from
 * the stored provider. The factory keeps no adapter of its own: each get() asks the provider again
 * and constructs a new adapter. Whether adapters share one plugin manager therefore depends on how
 * that provider behaves, not on this factory.
 */
package com.bririro.app.playback;

import com.bririro.app.plugins.BririRoPluginManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BririRoPluginPlaybackServiceAdapter_Factory implements Factory<BririRoPluginPlaybackServiceAdapter> {
  private final Provider<BririRoPluginManager> pluginManagerProvider;

  public BririRoPluginPlaybackServiceAdapter_Factory(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    this.pluginManagerProvider = pluginManagerProvider;
  }

  @Override
  public BririRoPluginPlaybackServiceAdapter get() {
    return newInstance(pluginManagerProvider.get());
  }

  public static BririRoPluginPlaybackServiceAdapter_Factory create(
      Provider<BririRoPluginManager> pluginManagerProvider) {
    return new BririRoPluginPlaybackServiceAdapter_Factory(pluginManagerProvider);
  }

  public static BririRoPluginPlaybackServiceAdapter newInstance(
      BririRoPluginManager pluginManager) {
    return new BririRoPluginPlaybackServiceAdapter(pluginManager);
  }
}
