package com.bririro.feature.settings.presentation;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the view model class referenced for the lazy class key.
  static SettingsViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or lookups miss.
   */
  public static String lazyClassKeyName = "com.bririro.feature.settings.presentation.SettingsViewModel";
}
