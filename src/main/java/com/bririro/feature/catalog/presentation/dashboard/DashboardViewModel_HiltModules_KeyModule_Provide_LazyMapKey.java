/*
 * Holds DashboardViewModel's fully qualified name as the lazy key string for the KeyModule map
 * entry.
 */
package com.bririro.feature.catalog.presentation.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.dashboard.DashboardViewModel";

  static DashboardViewModel keepFieldType;
}
