/*
 * Holds the view model's fully qualified name as the lazy key string for the KeyModule boolean map
 * entry.
 */
package com.bririro.feature.catalog.presentation.components;

public final class TraktCustomListActionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.components.TraktCustomListActionViewModel";

  static TraktCustomListActionViewModel keepFieldType;
}
