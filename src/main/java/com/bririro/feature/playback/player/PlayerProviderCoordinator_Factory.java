/*
 * Creates PlayerProviderCoordinator instances from a single ProviderRepository provider, resolving
 * the repository only when get() is called.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.ProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerProviderCoordinator_Factory implements Factory<PlayerProviderCoordinator> {
  private final Provider<ProviderRepository> repositoryProvider;

  public PlayerProviderCoordinator_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PlayerProviderCoordinator get() {
    // Resolves the repository on each call and builds a new coordinator each time.
    return newInstance(repositoryProvider.get());
  }

  public static PlayerProviderCoordinator_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new PlayerProviderCoordinator_Factory(repositoryProvider);
  }

  // Lets callers pass an existing repository directly, bypassing the provider.
  public static PlayerProviderCoordinator newInstance(ProviderRepository repository) {
    return new PlayerProviderCoordinator(repository);
  }
}
