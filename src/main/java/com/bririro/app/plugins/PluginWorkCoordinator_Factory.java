/*
 * Supplies PluginWorkCoordinator objects, which take no dependencies. create() returns one shared
 * factory held in InstanceHolder, yet each get() still constructs a fresh coordinator.
 */
package com.bririro.app.plugins;

import dagger.internal.Factory;

public final class PluginWorkCoordinator_Factory implements Factory<PluginWorkCoordinator> {
  @Override
  public PluginWorkCoordinator get() {
    return newInstance();
  }

  public static PluginWorkCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PluginWorkCoordinator newInstance() {
    return new PluginWorkCoordinator();
  }

  private static final class InstanceHolder {
    static final PluginWorkCoordinator_Factory INSTANCE = new PluginWorkCoordinator_Factory();
  }
}
