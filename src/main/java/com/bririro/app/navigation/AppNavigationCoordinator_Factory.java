/*
 * Produces AppNavigationCoordinator instances for Dagger from four providers: a navigation command
 * id source, a startup navigation resolver, the preferences repository and the provider
 * repository. Each get() call reads all four providers and forwards the values to newInstance,
 * which invokes the coordinator's constructor. create builds the factory from the same four
 * providers.
 */
package com.bririro.app.navigation;

import com.bririro.data.preferences.PreferencesRepository;
import com.bririro.domain.repository.ProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppNavigationCoordinator_Factory implements Factory<AppNavigationCoordinator> {
  private final Provider<NavigationCommandIdSource> commandIdsProvider;

  private final Provider<StartupNavigationResolver> startupResolverProvider;

  private final Provider<PreferencesRepository> preferencesRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  public AppNavigationCoordinator_Factory(Provider<NavigationCommandIdSource> commandIdsProvider,
      Provider<StartupNavigationResolver> startupResolverProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    this.commandIdsProvider = commandIdsProvider;
    this.startupResolverProvider = startupResolverProvider;
    this.preferencesRepositoryProvider = preferencesRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
  }

  @Override
  public AppNavigationCoordinator get() {
    // The arguments are matched to the constructor by position. Because all four parameter types
    // differ, a wrong order fails to compile rather than injecting the wrong object.
    return newInstance(commandIdsProvider.get(), startupResolverProvider.get(), preferencesRepositoryProvider.get(), providerRepositoryProvider.get());
  }

  public static AppNavigationCoordinator_Factory create(
      Provider<NavigationCommandIdSource> commandIdsProvider,
      Provider<StartupNavigationResolver> startupResolverProvider,
      Provider<PreferencesRepository> preferencesRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider) {
    return new AppNavigationCoordinator_Factory(commandIdsProvider, startupResolverProvider, preferencesRepositoryProvider, providerRepositoryProvider);
  }

  /**
   * newInstance takes dependencies that are already resolved, so it can construct a coordinator
   * with no providers at all.
   */
  public static AppNavigationCoordinator newInstance(NavigationCommandIdSource commandIds,
      StartupNavigationResolver startupResolver, PreferencesRepository preferencesRepository,
      ProviderRepository providerRepository) {
    return new AppNavigationCoordinator(commandIds, startupResolver, preferencesRepository, providerRepository);
  }
}
