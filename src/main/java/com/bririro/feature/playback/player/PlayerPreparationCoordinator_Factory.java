/*
 * Builds PlayerPreparationCoordinator objects from six dependency providers for the Dagger
 * framework. The constructor and create() only store the providers, so nothing is resolved until
 * get() is called. get() resolves every provider and hands the results to newInstance(), which
 * calls the coordinator's constructor. newInstance() can also be called directly with ready-made
 * dependencies, skipping the providers.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.ProviderRepository;
import com.bririro.feature.playback.api.PlaybackStreamPreparer;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerPreparationCoordinator_Factory implements Factory<PlayerPreparationCoordinator> {
  // Each provider field is resolved again on every get() call, so whether instances are shared
  // depends on how the provider was bound, not on this factory.
  private final Provider<PlaybackStreamPreparer> streamPreparerProvider;

  private final Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider;

  private final Provider<PlayerContentResolver> playerContentResolverProvider;

  public PlayerPreparationCoordinator_Factory(
      Provider<PlaybackStreamPreparer> streamPreparerProvider,
      Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider,
      Provider<PlayerContentResolver> playerContentResolverProvider) {
    this.streamPreparerProvider = streamPreparerProvider;
    this.playerPreferencesCoordinatorProvider = playerPreferencesCoordinatorProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.playerEngineCoordinatorProvider = playerEngineCoordinatorProvider;
    this.playerContentResolverProvider = playerContentResolverProvider;
  }

  @Override
  public PlayerPreparationCoordinator get() {
    // Java evaluates the arguments left to right, so the providers are resolved in the listed
    // order. If one throws, the later providers are not called and no coordinator is built. Each
    // call builds a new coordinator.
    return newInstance(streamPreparerProvider.get(), playerPreferencesCoordinatorProvider.get(), providerRepositoryProvider.get(), okHttpClientProvider.get(), playerEngineCoordinatorProvider.get(), playerContentResolverProvider.get());
  }

  // Static entry point matching the constructor; it only wraps the providers and resolves none of
  // them.
  public static PlayerPreparationCoordinator_Factory create(
      Provider<PlaybackStreamPreparer> streamPreparerProvider,
      Provider<PlayerPreferencesCoordinator> playerPreferencesCoordinatorProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<PlayerEngineCoordinator> playerEngineCoordinatorProvider,
      Provider<PlayerContentResolver> playerContentResolverProvider) {
    return new PlayerPreparationCoordinator_Factory(streamPreparerProvider, playerPreferencesCoordinatorProvider, providerRepositoryProvider, okHttpClientProvider, playerEngineCoordinatorProvider, playerContentResolverProvider);
  }

  // The parameter order must match the PlayerPreparationCoordinator constructor, because the
  // values are passed by position. Swapping two parameters of the same type would compile but wire
  // the wrong dependency.
  public static PlayerPreparationCoordinator newInstance(PlaybackStreamPreparer streamPreparer,
      PlayerPreferencesCoordinator playerPreferencesCoordinator,
      ProviderRepository providerRepository, OkHttpClient okHttpClient,
      PlayerEngineCoordinator playerEngineCoordinator, PlayerContentResolver playerContentResolver) {
    return new PlayerPreparationCoordinator(streamPreparer, playerPreferencesCoordinator, providerRepository, okHttpClient, playerEngineCoordinator, playerContentResolver);
  }
}
