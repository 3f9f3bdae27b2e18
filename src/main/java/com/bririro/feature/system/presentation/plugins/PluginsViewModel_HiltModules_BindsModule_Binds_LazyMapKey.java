package com.bririro.feature.system.presentation.plugins;

/**
 * Generated internal key class used by Dagger/Hilt ViewModel multibindings.
 */
public final class PluginsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps track of the type of ViewModel for use in the lazy class key.
   */
  static PluginsViewModel keepFieldType;

  /**
   * Provides the String representation of the fully qualified ViewModel class name.
   */
  public static String lazyClassKeyName = "com.bririro.feature.system.presentation.plugins.PluginsViewModel";
}
