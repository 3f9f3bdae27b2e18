package com.bririro.feature.settings.parental;

public final class ParentalControlGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model class referenced for the lazy class key.
  static ParentalControlGroupViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or lookups miss.
   */
  public static String lazyClassKeyName = "com.bririro.feature.settings.parental.ParentalControlGroupViewModel";
}
