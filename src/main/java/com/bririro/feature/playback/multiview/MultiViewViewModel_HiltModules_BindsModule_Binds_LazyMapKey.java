package com.bririro.feature.playback.multiview;

/**
 * Holds the view model's class name used as the lazy map key.
 */
public final class MultiViewViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.playback.multiview.MultiViewViewModel";

  /**
   * Never read; its declared type keeps MultiViewViewModel from being stripped while the key names
   * it only by string.
   */
  static MultiViewViewModel keepFieldType;
}
