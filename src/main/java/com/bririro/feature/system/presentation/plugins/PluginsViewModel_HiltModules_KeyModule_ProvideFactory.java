/*
 * Adapts PluginsViewModel_HiltModules.KeyModule.provide to Dagger's Factory of Boolean. get and
 * static provide both forward to the module. create returns one instance held in a nested holder
 * class.
 */
package com.bririro.feature.system.presentation.plugins;

import dagger.internal.Factory;

public final class PluginsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PluginsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PluginsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single INSTANCE is built by class initialization on first create call.
   */
  private static final class InstanceHolder {
    static final PluginsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PluginsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
