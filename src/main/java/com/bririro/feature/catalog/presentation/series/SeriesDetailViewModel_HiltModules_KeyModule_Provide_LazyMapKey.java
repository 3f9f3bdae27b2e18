/*
 * Holds the KeyModule map key for SeriesDetailViewModel as a full class-name string, plus a static
 * field typed as that class.
 */
package com.bririro.feature.catalog.presentation.series;

public final class SeriesDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SeriesDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.series.SeriesDetailViewModel";
}
