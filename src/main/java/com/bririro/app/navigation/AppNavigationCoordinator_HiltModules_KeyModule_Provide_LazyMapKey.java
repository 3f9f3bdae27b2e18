/*
 * Holds, as a string, the class name that serves as the lazy map key for the boolean entry.
 */
package com.bririro.app.navigation;

public final class AppNavigationCoordinator_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.app.navigation.AppNavigationCoordinator";

  static AppNavigationCoordinator keepFieldType;
}
