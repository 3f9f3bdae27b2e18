/*
 * Assembles PlayerContentResolver objects from four dependencies: channel, movie and series
 * repositories plus a PlayerPlaybackResolver. The constructor stores only providers, and nothing
 * is fetched until get runs. get then asks each provider once, in the order channel, movie,
 * series, resolver, and passes the results to newInstance. create and newInstance give the same
 * path without needing a Factory reference.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.provider.PlayerPlaybackResolver;
import com.bririro.domain.repository.ChannelRepository;
import com.bririro.domain.repository.MovieRepository;
import com.bririro.domain.repository.SeriesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerContentResolver_Factory implements Factory<PlayerContentResolver> {
  /**
   * Provider fields defer the lookup, so building this factory never forces any repository to be
   * created.
   */
  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<MovieRepository> movieRepositoryProvider;

  private final Provider<SeriesRepository> seriesRepositoryProvider;

  private final Provider<PlayerPlaybackResolver> playerPlaybackResolverProvider;

  public PlayerContentResolver_Factory(Provider<ChannelRepository> channelRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<PlayerPlaybackResolver> playerPlaybackResolverProvider) {
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.seriesRepositoryProvider = seriesRepositoryProvider;
    this.playerPlaybackResolverProvider = playerPlaybackResolverProvider;
  }

  @Override
  public PlayerContentResolver get() {
    // A fresh PlayerContentResolver is returned on each call; whether the repositories are shared
    // depends on what their providers return.
    return newInstance(channelRepositoryProvider.get(), movieRepositoryProvider.get(), seriesRepositoryProvider.get(), playerPlaybackResolverProvider.get());
  }

  public static PlayerContentResolver_Factory create(
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<MovieRepository> movieRepositoryProvider,
      Provider<SeriesRepository> seriesRepositoryProvider,
      Provider<PlayerPlaybackResolver> playerPlaybackResolverProvider) {
    return new PlayerContentResolver_Factory(channelRepositoryProvider, movieRepositoryProvider, seriesRepositoryProvider, playerPlaybackResolverProvider);
  }

  /**
   * The parameter order must match the constructor's: channel, movie and series repositories, then
   * the resolver.
   */
  public static PlayerContentResolver newInstance(ChannelRepository channelRepository,
      MovieRepository movieRepository, SeriesRepository seriesRepository,
      PlayerPlaybackResolver playerPlaybackResolver) {
    return new PlayerContentResolver(channelRepository, movieRepository, seriesRepository, playerPlaybackResolver);
  }
}
