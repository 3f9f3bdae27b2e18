/*
 * Builds PlayerPlaylistCoordinator objects from a FavoriteRepository, a CombinedM3uRepository, the
 * GetCustomCategories use case and a PlayerChannelCoordinator. One input is another coordinator
 * from this package, so, depending on its provider, a get here can also trigger construction of
 * that coordinator. The factory holds only providers and fetches nothing until get runs.
 * newInstance covers the case where the four objects are already at hand.
 */
package com.bririro.feature.playback.player;

import com.bririro.domain.repository.CombinedM3uRepository;
import com.bririro.domain.repository.FavoriteRepository;
import com.bririro.domain.usecase.GetCustomCategories;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerPlaylistCoordinator_Factory implements Factory<PlayerPlaylistCoordinator> {
  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<CombinedM3uRepository> combinedM3uRepositoryProvider;

  private final Provider<GetCustomCategories> getCustomCategoriesProvider;

  /**
   * Held as a provider like the others, so the channel coordinator is not requested until get
   * runs.
   */
  private final Provider<PlayerChannelCoordinator> channelCoordinatorProvider;

  public PlayerPlaylistCoordinator_Factory(
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<GetCustomCategories> getCustomCategoriesProvider,
      Provider<PlayerChannelCoordinator> channelCoordinatorProvider) {
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.combinedM3uRepositoryProvider = combinedM3uRepositoryProvider;
    this.getCustomCategoriesProvider = getCustomCategoriesProvider;
    this.channelCoordinatorProvider = channelCoordinatorProvider;
  }

  @Override
  public PlayerPlaylistCoordinator get() {
    // The providers are asked in this order: favorites, combined M3U, custom categories, channel
    // coordinator. Each call returns a new playlist coordinator.
    return newInstance(favoriteRepositoryProvider.get(), combinedM3uRepositoryProvider.get(), getCustomCategoriesProvider.get(), channelCoordinatorProvider.get());
  }

  public static PlayerPlaylistCoordinator_Factory create(
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<CombinedM3uRepository> combinedM3uRepositoryProvider,
      Provider<GetCustomCategories> getCustomCategoriesProvider,
      Provider<PlayerChannelCoordinator> channelCoordinatorProvider) {
    return new PlayerPlaylistCoordinator_Factory(favoriteRepositoryProvider, combinedM3uRepositoryProvider, getCustomCategoriesProvider, channelCoordinatorProvider);
  }

  public static PlayerPlaylistCoordinator newInstance(FavoriteRepository favoriteRepository,
      CombinedM3uRepository combinedM3uRepository, GetCustomCategories getCustomCategories,
      PlayerChannelCoordinator channelCoordinator) {
    return new PlayerPlaylistCoordinator(favoriteRepository, combinedM3uRepository, getCustomCategories, channelCoordinator);
  }
}
