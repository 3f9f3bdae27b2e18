/*
 * Factory for the marker entry of TraktCustomListsSettingsViewModel. Both get() and the static
 * provide() end in KeyModule.provide(), so either path yields true.
 */
package com.bririro.feature.settings.presentation;

import dagger.internal.Factory;

public final class TraktCustomListsSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TraktCustomListsSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TraktCustomListsSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization runs once and is thread-safe, so even concurrent first calls to
   * create() all see the same INSTANCE.
   */
  private static final class InstanceHolder {
    static final TraktCustomListsSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TraktCustomListsSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
