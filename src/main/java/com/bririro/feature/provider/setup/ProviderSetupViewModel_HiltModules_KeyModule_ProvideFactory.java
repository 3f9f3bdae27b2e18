/*
 * Dagger factory for the constant true marker stored under ProviderSetupViewModel's class key.
 * get() boxes the result of the static provide(), which delegates to KeyModule.provide().
 */
package com.bririro.feature.provider.setup;

import dagger.internal.Factory;

public final class ProviderSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProviderSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProviderSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first call to create(), so the one shared factory is
   * built lazily.
   */
  private static final class InstanceHolder {
    static final ProviderSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProviderSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
