/*
 * Holds MoviesViewModel's fully qualified name as the lazy key string for the KeyModule entry.
 */
package com.bririro.feature.catalog.presentation.movies;

public final class MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.movies.MoviesViewModel";

  static MoviesViewModel keepFieldType;
}
