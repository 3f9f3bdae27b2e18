/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean, shared through one lazily
 * created factory instance.
 */
package com.bririro.feature.playback.multiview;

import dagger.internal.Factory;

public final class MultiViewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result of provide is autoboxed into a Boolean here.
    return provide();
  }

  public static MultiViewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MultiViewViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on first use, so create always hands back this one instance.
   */
  private static final class InstanceHolder {
    static final MultiViewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MultiViewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
