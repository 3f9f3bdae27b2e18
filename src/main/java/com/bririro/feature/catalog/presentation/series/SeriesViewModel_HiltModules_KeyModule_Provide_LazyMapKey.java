/*
 * Holds the KeyModule map key for SeriesViewModel as a full class-name string, plus a static field
 * typed as that class.
 */
package com.bririro.feature.catalog.presentation.series;

public final class SeriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SeriesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.series.SeriesViewModel";
}
