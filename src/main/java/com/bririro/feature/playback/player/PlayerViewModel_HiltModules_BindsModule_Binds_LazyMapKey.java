package com.bririro.feature.playback.player;

public final class PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a typed reference to the key class so it survives shrinking.
  static PlayerViewModel keepFieldType;

  /**
   * Must equal PlayerViewModel's qualified name; update it on rename or move.
   */
  public static String lazyClassKeyName = "com.bririro.feature.playback.player.PlayerViewModel";
}
