package com.bririro.feature.playback.player;

public final class PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a typed reference to the key class so it survives shrinking.
  static PlayerViewModel keepFieldType;

  /**
   * Must match PlayerViewModel's qualified name, like the binds key above.
   */
  public static String lazyClassKeyName = "com.bririro.feature.playback.player.PlayerViewModel";
}
