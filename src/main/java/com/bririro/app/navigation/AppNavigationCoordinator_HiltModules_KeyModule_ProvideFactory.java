/*
 * Returns the boolean true that is registered under the AppNavigationCoordinator key. get()
 * delegates to KeyModule.provide. create returns one shared instance, since the factory holds no
 * state.
 */
package com.bririro.app.navigation;

import dagger.internal.Factory;

public final class AppNavigationCoordinator_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppNavigationCoordinator_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppNavigationCoordinator_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates this instance only when the holder class is first loaded, which happens on the
   * first call to create.
   */
  private static final class InstanceHolder {
    static final AppNavigationCoordinator_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppNavigationCoordinator_HiltModules_KeyModule_ProvideFactory();
  }
}
