package com.bririro.feature.live.epg;

public final class EpgViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds a reference to the view model type named by the key below.
  static EpgViewModel keepFieldType;

  /**
   * Must equal EpgViewModel's fully qualified name, or the keyed lookup misses.
   */
  public static String lazyClassKeyName =
      "com.bririro.feature.live.epg.EpgViewModel";
}
