/*
 * Holds the KeyModule map key for VodViewModel as a full class-name string, plus a field typed as
 * that class.
 */
package com.bririro.feature.catalog.presentation.vod;

public final class VodViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VodViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.vod.VodViewModel";
}
