/*
 * Creates DefaultCastPlaybackCoordinator objects by passing the CastManager taken from the stored
 * provider into the constructor.
 */
package com.bririro.feature.playback.cast;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DefaultCastPlaybackCoordinator_Factory implements Factory<DefaultCastPlaybackCoordinator> {
  private final Provider<CastManager> castManagerProvider;

  public DefaultCastPlaybackCoordinator_Factory(Provider<CastManager> castManagerProvider) {
    this.castManagerProvider = castManagerProvider;
  }

  @Override
  public DefaultCastPlaybackCoordinator get() {
    // The CastManager is fetched when get runs, not when the factory is built, so the coordinator
    // receives whatever that provider returns at that moment.
    return newInstance(castManagerProvider.get());
  }

  public static DefaultCastPlaybackCoordinator_Factory create(
      Provider<CastManager> castManagerProvider) {
    return new DefaultCastPlaybackCoordinator_Factory(castManagerProvider);
  }

  public static DefaultCastPlaybackCoordinator newInstance(CastManager castManager) {
    return new DefaultCastPlaybackCoordinator(castManager);
  }
}
