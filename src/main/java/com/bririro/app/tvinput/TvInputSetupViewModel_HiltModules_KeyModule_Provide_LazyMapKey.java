/*
 * Holds the string key for the KeyModule entry and a field typed to TvInputSetupViewModel.
 */
package com.bririro.app.tvinput;

public final class TvInputSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.app.tvinput.TvInputSetupViewModel";

  static TvInputSetupViewModel keepFieldType;
}
