/*
 * Builds VodViewModel objects from four dependency providers. The constructor or create stores the
 * providers. Each get call asks every provider for a value and passes the four results to
 * newInstance, which calls the VodViewModel constructor. This factory caches nothing, so whether
 * repositories are shared between view models depends only on how the providers themselves are
 * scoped.
 */
package com.bririro.feature.catalog.presentation.vod;

import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.domain.repository.PlaybackHistoryRepository;
import com.bririro.domain.repository.ProviderRepository;
import com.bririro.domain.repository.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VodViewModel_Factory implements Factory<VodViewModel> {
  /**
   * The factory keeps providers rather than resolved repositories, so a dependency is fetched only
   * when get builds a view model.
   */
  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  public VodViewModel_Factory(Provider<ProviderRepository> providerRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.playbackHistoryRepositoryProvider = playbackHistoryRepositoryProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
  }

  /**
   * Calls get on all four providers on every call, left to right. The argument order must match
   * the VodViewModel constructor order: provider, VOD, playback history, then preferences.
   */
  @Override
  public VodViewModel get() {
    return newInstance(providerRepositoryProvider.get(), vodRepositoryProvider.get(), playbackHistoryRepositoryProvider.get(), preferencesRepositoryProvider.get());
  }

  /**
   * Does the same as the constructor and returns a new factory on each call. The factory holds the
   * given providers as they are.
   */
  public static VodViewModel_Factory create(
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider) {
    return new VodViewModel_Factory(providerRepositoryProvider, vodRepositoryProvider, playbackHistoryRepositoryProvider, preferencesRepositoryProvider);
  }

  /**
   * Builds a view model from repositories that are already resolved, with no providers involved.
   * It adds no checks beyond what the constructor does.
   */
  public static VodViewModel newInstance(ProviderRepository providerRepository,
      VodRepository vodRepository, PlaybackHistoryRepository playbackHistoryRepository,
      PreferencesRepository preferencesRepository) {
    return new VodViewModel(providerRepository, vodRepository, playbackHistoryRepository, preferencesRepository);
  }
}
