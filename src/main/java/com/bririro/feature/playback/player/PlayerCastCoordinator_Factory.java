/*
 * Builds PlayerCastCoordinator objects from three providers: the CastManager, the
 * CastMediaRequestFactory and a CastPlaybackCoordinator. A factory made by create is kept, and its
 * get is called whenever a coordinator is needed. newInstance does the same construction for
 * callers that already hold the three objects.
 */
package com.bririro.feature.playback.player;

import com.bririro.feature.playback.cast.CastManager;
import com.bririro.feature.playback.cast.CastMediaRequestFactory;
import com.bririro.feature.playback.cast.CastPlaybackCoordinator;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerCastCoordinator_Factory implements Factory<PlayerCastCoordinator> {
  private final Provider<CastManager> castManagerProvider;

  private final Provider<CastMediaRequestFactory> requestFactoryProvider;

  /**
   * Typed by CastPlaybackCoordinator rather than a concrete class, so the implementation passed in
   * is whatever the component binds to that type.
   */
  private final Provider<CastPlaybackCoordinator> playbackCoordinatorProvider;

  public PlayerCastCoordinator_Factory(Provider<CastManager> castManagerProvider,
      Provider<CastMediaRequestFactory> requestFactoryProvider,
      Provider<CastPlaybackCoordinator> playbackCoordinatorProvider) {
    this.castManagerProvider = castManagerProvider;
    this.requestFactoryProvider = requestFactoryProvider;
    this.playbackCoordinatorProvider = playbackCoordinatorProvider;
  }

  @Override
  public PlayerCastCoordinator get() {
    // Java evaluates these arguments left to right, so the providers are asked in this order, and
    // each call builds a new coordinator.
    return newInstance(castManagerProvider.get(), requestFactoryProvider.get(), playbackCoordinatorProvider.get());
  }

  public static PlayerCastCoordinator_Factory create(Provider<CastManager> castManagerProvider,
      Provider<CastMediaRequestFactory> requestFactoryProvider,
      Provider<CastPlaybackCoordinator> playbackCoordinatorProvider) {
    return new PlayerCastCoordinator_Factory(castManagerProvider, requestFactoryProvider, playbackCoordinatorProvider);
  }

  public static PlayerCastCoordinator newInstance(CastManager castManager,
      CastMediaRequestFactory requestFactory, CastPlaybackCoordinator playbackCoordinator) {
    return new PlayerCastCoordinator(castManager, requestFactory, playbackCoordinator);
  }
}
