/*
 * Supplies PlayerPreviewCoordinator objects by resolving four providers, one of them for a
 * PlayerPreparationCoordinator, and passing them to the constructor. Providers are stored at
 * construction and read only inside get(), so building this factory creates no dependencies.
 */
package com.bririro.feature.playback.player;

import com.bririro.feature.playback.preview.LivePreviewHandoffManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PlayerPreviewCoordinator_Factory implements Factory<PlayerPreviewCoordinator> {
  private final Provider<LivePreviewHandoffManager> handoffManagerProvider;

  private final Provider<PlayerEngineCoordinator> engineCoordinatorProvider;

  // Resolved once per get() call; with an unscoped binding, each preview coordinator would receive
  // its own preparation coordinator.
  private final Provider<PlayerPreparationCoordinator> preparationCoordinatorProvider;

  private final Provider<PlayerPreferencesCoordinator> preferencesCoordinatorProvider;

  public PlayerPreviewCoordinator_Factory(
      Provider<LivePreviewHandoffManager> handoffManagerProvider,
      Provider<PlayerEngineCoordinator> engineCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> preparationCoordinatorProvider,
      Provider<PlayerPreferencesCoordinator> preferencesCoordinatorProvider) {
    this.handoffManagerProvider = handoffManagerProvider;
    this.engineCoordinatorProvider = engineCoordinatorProvider;
    this.preparationCoordinatorProvider = preparationCoordinatorProvider;
    this.preferencesCoordinatorProvider = preferencesCoordinatorProvider;
  }

  @Override
  public PlayerPreviewCoordinator get() {
    // Arguments are resolved left to right in declaration order, and a new preview coordinator is
    // created on every call.
    return newInstance(handoffManagerProvider.get(), engineCoordinatorProvider.get(), preparationCoordinatorProvider.get(), preferencesCoordinatorProvider.get());
  }

  public static PlayerPreviewCoordinator_Factory create(
      Provider<LivePreviewHandoffManager> handoffManagerProvider,
      Provider<PlayerEngineCoordinator> engineCoordinatorProvider,
      Provider<PlayerPreparationCoordinator> preparationCoordinatorProvider,
      Provider<PlayerPreferencesCoordinator> preferencesCoordinatorProvider) {
    // Stores the providers only; any cycle or failure in a dependency shows up later, when get()
    // runs.
    return new PlayerPreviewCoordinator_Factory(handoffManagerProvider, engineCoordinatorProvider, preparationCoordinatorProvider, preferencesCoordinatorProvider);
  }

  public static PlayerPreviewCoordinator newInstance(LivePreviewHandoffManager handoffManager,
      PlayerEngineCoordinator engineCoordinator,
      PlayerPreparationCoordinator preparationCoordinator,
      PlayerPreferencesCoordinator preferencesCoordinator) {
    // Takes positional arguments in the same order as the PlayerPreviewCoordinator constructor.
    return new PlayerPreviewCoordinator(handoffManager, engineCoordinator, preparationCoordinator, preferencesCoordinator);
  }
}
