/*
 * Builds an AppCatalogCastPort from a CastMediaRequestFactory and a CastPlaybackCoordinator, each
 * taken from its own provider. create wraps the two providers in a factory. get fetches both
 * dependencies and passes them to newInstance, which calls the constructor directly. Callers that
 * already hold both objects can call newInstance and skip the providers.
 */
package com.bririro.app.catalog;

import com.bririro.feature.playback.cast.CastMediaRequestFactory;
import com.bririro.feature.playback.cast.CastPlaybackCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppCatalogCastPort_Factory implements Factory<AppCatalogCastPort> {
  private final Provider<CastMediaRequestFactory> requestFactoryProvider;

  private final Provider<CastPlaybackCoordinator> playbackCoordinatorProvider;

  public AppCatalogCastPort_Factory(Provider<CastMediaRequestFactory> requestFactoryProvider,
      Provider<CastPlaybackCoordinator> playbackCoordinatorProvider) {
    this.requestFactoryProvider = requestFactoryProvider;
    this.playbackCoordinatorProvider = playbackCoordinatorProvider;
  }

  @Override
  public AppCatalogCastPort get() {
    // Each call fetches from both providers and builds a new port. By Java's left-to-right
    // argument order, the request factory is fetched before the coordinator.
    return newInstance(requestFactoryProvider.get(), playbackCoordinatorProvider.get());
  }

  public static AppCatalogCastPort_Factory create(
      Provider<CastMediaRequestFactory> requestFactoryProvider,
      Provider<CastPlaybackCoordinator> playbackCoordinatorProvider) {
    return new AppCatalogCastPort_Factory(requestFactoryProvider, playbackCoordinatorProvider);
  }

  public static AppCatalogCastPort newInstance(CastMediaRequestFactory requestFactory,
      CastPlaybackCoordinator playbackCoordinator) {
    return new AppCatalogCastPort(requestFactory, playbackCoordinator);
  }
}
