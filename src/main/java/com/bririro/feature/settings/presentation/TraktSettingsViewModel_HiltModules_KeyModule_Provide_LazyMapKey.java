package com.bririro.feature.settings.presentation;

/**
 * Generated internal key class used by Dagger/Hilt ViewModel multibindings.
 */
public final class TraktSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps track of the type of ViewModel for use in the lazy class key.
   */
  static TraktSettingsViewModel keepFieldType;

  /**
   * Provides the String representation of the fully qualified ViewModel class name.
   */
  public static String lazyClassKeyName = "com.bririro.feature.settings.presentation.TraktSettingsViewModel";
}
