/*
 * Serves the KeyModule map entry for SeriesViewModel as a Factory<Boolean>. Both get and the
 * static provide delegate to KeyModule.provide, so each call yields true.
 */
package com.bririro.feature.catalog.presentation.series;

import dagger.internal.Factory;

public final class SeriesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeriesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeriesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is set the first time this holder class is used, so create always hands back one
   * shared factory.
   */
  private static final class InstanceHolder {
    static final SeriesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeriesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
