/*
 * Builds PlayerEpgCoordinator objects from an EpgRepository and a ProviderRepository, each drawn
 * from its own provider when get runs; create wraps two providers into a factory, and newInstance
 * takes ready objects.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.EpgRepository;
import com.bririro.domain.repository.ProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerEpgCoordinator_Factory implements Factory<PlayerEpgCoordinator> {
  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  public PlayerEpgCoordinator_Factory(Provider<EpgRepository> epgRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
  }

  @Override
  public PlayerEpgCoordinator get() {
    // The EPG repository is fetched before the provider repository, following Java's left-to-right
    // argument evaluation, and each call yields a new coordinator.
    return newInstance(epgRepositoryProvider.get(), providerRepositoryProvider.get());
  }

  public static PlayerEpgCoordinator_Factory create(
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    return new PlayerEpgCoordinator_Factory(epgRepositoryProvider, providerRepositoryProvider);
  }

  /**
   * The argument order mirrors the constructor, with the EPG repository first.
   */
  public static PlayerEpgCoordinator newInstance(EpgRepository epgRepository,
      ProviderRepository providerRepository) {
    return new PlayerEpgCoordinator(epgRepository, providerRepository);
  }
}
