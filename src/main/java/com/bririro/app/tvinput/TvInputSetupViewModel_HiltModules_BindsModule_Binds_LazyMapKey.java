/*
 * Holds the string key naming TvInputSetupViewModel and a field typed to that class.
 */
package com.bririro.app.tvinput;

public final class TvInputSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.app.tvinput.TvInputSetupViewModel";

  static TvInputSetupViewModel keepFieldType;
}
