/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. Both get and the static provide delegate
 * to the module method. create hands out a single shared instance kept in a holder class.
 */
package com.bririro.feature.settings.presentation;

import dagger.internal.Factory;

public final class TraktSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TraktSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TraktSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes INSTANCE once, on first access to this holder, without explicit locking.
   */
  private static final class InstanceHolder {
    static final TraktSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TraktSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
