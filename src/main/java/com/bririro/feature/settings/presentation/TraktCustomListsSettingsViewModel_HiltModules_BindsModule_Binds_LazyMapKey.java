package com.bririro.feature.settings.presentation;

public final class TraktCustomListsSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model class referenced for the lazy class key.
  static TraktCustomListsSettingsViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified class name, or lookups miss.
   */
  public static String lazyClassKeyName = "com.bririro.feature.settings.presentation.TraktCustomListsSettingsViewModel";
}
