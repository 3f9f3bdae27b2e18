/*
 * Holds SearchViewModel's fully qualified name as the lazy key string for the KeyModule entry.
 */
package com.bririro.feature.catalog.presentation.search;

public final class SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}
