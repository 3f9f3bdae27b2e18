/*
 * Exposes KeyModule's constant true as a Factory<Boolean>: get boxes the result of provide, which
 * delegates to KeyModule, and create returns one shared instance held in a nested class that the
 * JVM initialises on first use.
 */
package com.bririro.feature.catalog.presentation.components;

import dagger.internal.Factory;

public final class TraktCustomListActionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TraktCustomListActionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TraktCustomListActionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TraktCustomListActionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TraktCustomListActionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
