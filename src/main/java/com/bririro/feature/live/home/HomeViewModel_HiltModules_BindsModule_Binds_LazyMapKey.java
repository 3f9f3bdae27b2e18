package com.bririro.feature.live.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds a reference to the view model type named by the key below.
  static HomeViewModel keepFieldType;

  /**
   * Must equal HomeViewModel's fully qualified name, or the keyed lookup misses.
   */
  public static String lazyClassKeyName =
      "com.bririro.feature.live.home.HomeViewModel";
}
