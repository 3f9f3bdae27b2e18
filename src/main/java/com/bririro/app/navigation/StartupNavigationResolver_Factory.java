/*
 * Produces StartupNavigationResolver instances for Dagger from six repository providers, covering
 * preferences, the combined M3U data, favorites, playback history, channels and providers. The
 * constructor only stores the providers. Each get() call reads all six and forwards them to
 * newInstance, which invokes the resolver's constructor in the same order. create is a static
 * entry point that builds the factory from the same providers.
 */
package com.bririro.app.navigation;

import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.domain.repository.ChannelRepository;
import com.bririro.domain.repository.CombinedM3uRepository;
import com.bririro.domain.repository.FavoriteRepository;
import com.bririro.domain.repository.PlaybackHistoryRepository;
import com.bririro.domain.repository.ProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartupNavigationResolver_Factory implements Factory<StartupNavigationResolver> {
  /**
   * Only the providers are kept while the factory is built, so constructing the factory requests
   * no repository.
   */
  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<CombinedM3uRepository> combinedM3uRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider;

  private final Provider<ChannelRepository> channelRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  public StartupNavigationResolver_Factory(
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.combinedM3uRepositoryProvider = combinedM3uRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.playbackHistoryRepositoryProvider = playbackHistoryRepositoryProvider;
    this.channelRepositoryProvider = channelRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
  }

  @Override
  public StartupNavigationResolver get() {
    // All six providers are read on every call, so two resolvers built at different times may
    // receive different repository instances if a provider is unscoped. The arguments are matched
    // by position, and each type is distinct.
    return newInstance(preferencesRepositoryProvider.get(), combinedM3uRepositoryProvider.get(), favoriteRepositoryProvider.get(), playbackHistoryRepositoryProvider.get(), channelRepositoryProvider.get(), providerRepositoryProvider.get());
  }

  /**
   * create does no work beyond passing the six providers to the constructor, which stores them.
   */
  public static StartupNavigationResolver_Factory create(
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<PlaybackHistoryRepository> playbackHistoryRepositoryProvider,
      Provider<ChannelRepository> channelRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    return new StartupNavigationResolver_Factory(preferencesRepositoryProvider, combinedM3uRepositoryProvider, favoriteRepositoryProvider, playbackHistoryRepositoryProvider, channelRepositoryProvider, providerRepositoryProvider);
  }

  /**
   * newInstance bypasses the providers entirely, so code that already holds the six repositories
   * can build a resolver directly, with the arguments in constructor order.
   */
  public static StartupNavigationResolver newInstance(PreferencesRepository preferencesRepository,
      CombinedM3uRepository combinedM3uRepository, FavoriteRepository favoriteRepository,
      PlaybackHistoryRepository playbackHistoryRepository, ChannelRepository channelRepository,
      ProviderRepository providerRepository) {
    return new StartupNavigationResolver(preferencesRepository, combinedM3uRepository, favoriteRepository, playbackHistoryRepository, channelRepository, providerRepository);
  }
}
