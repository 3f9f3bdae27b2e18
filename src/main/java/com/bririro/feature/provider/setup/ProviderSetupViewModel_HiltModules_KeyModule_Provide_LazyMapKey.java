package com.bririro.feature.provider.setup;

public final class ProviderSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the view model class referenced for the lazy class key.
  static ProviderSetupViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or lookups miss.
   */
  public static String lazyClassKeyName = "com.bririro.feature.provider.setup.ProviderSetupViewModel";
}
