/*
 * Holds FavoritesViewModel's fully qualified name as the lazy key string for the BindsModule map
 * entry.
 */
package com.bririro.feature.catalog.presentation.favorites;

public final class FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.bririro.feature.catalog.presentation.favorites.FavoritesViewModel";

  static FavoritesViewModel keepFieldType;
}
