/*
 * Yields a TraktFavoriteImporter built by TraktModule.favoriteImporter from the
 * TraktFavoriteImporterService its provider returns.
 */
package com.bririro.app.di;

import com.bririro.data.trakt.TraktFavoriteImporterService;
import com.bririro.domain.trakt.TraktFavoriteImporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TraktModule_FavoriteImporterFactory implements Factory<TraktFavoriteImporter> {
  private final Provider<TraktFavoriteImporterService> serviceProvider;

  public TraktModule_FavoriteImporterFactory(
      Provider<TraktFavoriteImporterService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TraktFavoriteImporter get() {
    // Each call fetches the service and invokes the module again. Any reuse of an importer must
    // come from the module or the service provider, not from this class.
    return favoriteImporter(serviceProvider.get());
  }

  public static TraktModule_FavoriteImporterFactory create(
      Provider<TraktFavoriteImporterService> serviceProvider) {
    return new TraktModule_FavoriteImporterFactory(serviceProvider);
  }

  /**
   * A null importer from the module ends in a NullPointerException here.
   */
  public static TraktFavoriteImporter favoriteImporter(TraktFavoriteImporterService service) {
    return Preconditions.checkNotNullFromProvides(TraktModule.INSTANCE.favoriteImporter(service));
  }
}
