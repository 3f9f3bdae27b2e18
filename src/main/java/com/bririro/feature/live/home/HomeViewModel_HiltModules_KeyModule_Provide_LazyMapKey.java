package com.bririro.feature.live.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Holds a reference to the view model type named by the key below.
  static HomeViewModel keepFieldType;

  /**
   * Must match the key above and HomeViewModel's fully qualified name after any rename.
   */
  public static String lazyClassKeyName =
      "com.bririro.feature.live.home.HomeViewModel";
}
