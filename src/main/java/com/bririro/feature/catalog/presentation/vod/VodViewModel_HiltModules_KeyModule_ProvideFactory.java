/*
 * Serves the KeyModule map entry for VodViewModel as a Factory<Boolean>. Both get and the static
 * provide delegate to KeyModule.provide, so each call yields true.
 */
package com.bririro.feature.catalog.presentation.vod;

import dagger.internal.Factory;

public final class VodViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is set the first time this holder is used, so every create call returns one shared
   * factory.
   */
  private static final class InstanceHolder {
    static final VodViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
