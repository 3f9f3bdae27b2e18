/*
 * Constructs PlayerChannelCoordinator objects around the ChannelRepository returned by the single
 * stored provider, either through get or directly through newInstance.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.ChannelRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerChannelCoordinator_Factory implements Factory<PlayerChannelCoordinator> {
  private final Provider<ChannelRepository> repositoryProvider;

  public PlayerChannelCoordinator_Factory(Provider<ChannelRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PlayerChannelCoordinator get() {
    // The repository is looked up on each call, so the factory keeps no ChannelRepository itself,
    // only the provider that yields one.
    return newInstance(repositoryProvider.get());
  }

  public static PlayerChannelCoordinator_Factory create(
      Provider<ChannelRepository> repositoryProvider) {
    return new PlayerChannelCoordinator_Factory(repositoryProvider);
  }

  public static PlayerChannelCoordinator newInstance(ChannelRepository repository) {
    return new PlayerChannelCoordinator(repository);
  }
}
