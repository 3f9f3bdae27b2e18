/*
 * Builds PlayerHistoryCoordinator objects from a PlaybackHistoryRepository, a
 * PlaybackSurfaceRefreshPort and the MarkAsWatched use case. The factory keeps only providers. get
 * draws one object from each, in that order, and hands them to newInstance. newInstance is also
 * the entry point for callers that already hold these objects.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.PlaybackHistoryRepository;
import com.bririro.domain.usecase.MarkAsWatched;
import com.bririro.feature.playback.api.PlaybackSurfaceRefreshPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerHistoryCoordinator_Factory implements Factory<PlayerHistoryCoordinator> {
  private final Provider<PlaybackHistoryRepository> repositoryProvider;

  /**
   * Typed by the PlaybackSurfaceRefreshPort interface, so the coordinator gets whatever
   * implementation the component binds to it.
   */
  private final Provider<PlaybackSurfaceRefreshPort> playbackSurfaceRefreshPortProvider;

  private final Provider<MarkAsWatched> markAsWatchedProvider;

  public PlayerHistoryCoordinator_Factory(Provider<PlaybackHistoryRepository> repositoryProvider,
      Provider<PlaybackSurfaceRefreshPort> playbackSurfaceRefreshPortProvider,
      Provider<MarkAsWatched> markAsWatchedProvider) {
    this.repositoryProvider = repositoryProvider;
    this.playbackSurfaceRefreshPortProvider = playbackSurfaceRefreshPortProvider;
    this.markAsWatchedProvider = markAsWatchedProvider;
  }

  @Override
  public PlayerHistoryCoordinator get() {
    // Each call builds a new coordinator, and the objects it receives are whatever the three
    // providers return at that moment.
    return newInstance(repositoryProvider.get(), playbackSurfaceRefreshPortProvider.get(), markAsWatchedProvider.get());
  }

  public static PlayerHistoryCoordinator_Factory create(
      Provider<PlaybackHistoryRepository> repositoryProvider,
      Provider<PlaybackSurfaceRefreshPort> playbackSurfaceRefreshPortProvider,
      Provider<MarkAsWatched> markAsWatchedProvider) {
    return new PlayerHistoryCoordinator_Factory(repositoryProvider, playbackSurfaceRefreshPortProvider, markAsWatchedProvider);
  }

  public static PlayerHistoryCoordinator newInstance(PlaybackHistoryRepository repository,
      PlaybackSurfaceRefreshPort playbackSurfaceRefreshPort, MarkAsWatched markAsWatched) {
    return new PlayerHistoryCoordinator(repository, playbackSurfaceRefreshPort, markAsWatched);
  }
}
