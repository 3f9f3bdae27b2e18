package com.bririro.feature.live.epg;

public final class EpgViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Holds a reference to the view model type named by the key below.
  static EpgViewModel keepFieldType;

  /**
   * Must match the key above and EpgViewModel's fully qualified name after any rename.
   */
  public static String lazyClassKeyName =
      "com.bririro.feature.live.epg.EpgViewModel";
}
