/*
 * Builds WelcomeViewModel for Dagger from three dependencies: a ProviderRepository, a
 * ValidateAndAddProvider use case and a SystemWelcomePort. The factory keeps one provider per
 * dependency. get resolves all three and hands them to newInstance, which calls the
 * WelcomeViewModel constructor. create is the static entry point that wraps the same three
 * providers in a new factory.
 */
package com.bririro.feature.system.presentation.welcome;

import com.bririro.domain.repository.ProviderRepository;
import com.bririro.domain.usecase.ValidateAndAddProvider;
import com.bririro.feature.system.api.SystemWelcomePort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WelcomeViewModel_Factory implements Factory<WelcomeViewModel> {
  /**
   * Providers rather than values are held, so each dependency is resolved at get time instead of
   * when the factory is built.
   */
  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<ValidateAndAddProvider> validateAndAddProvider;

  private final Provider<SystemWelcomePort> welcomePortProvider;

  public WelcomeViewModel_Factory(Provider<ProviderRepository> providerRepositoryProvider,
      Provider<ValidateAndAddProvider> validateAndAddProvider,
      Provider<SystemWelcomePort> welcomePortProvider) {
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.validateAndAddProvider = validateAndAddProvider;
    this.welcomePortProvider = welcomePortProvider;
  }

  @Override
  public WelcomeViewModel get() {
    // Dependencies are fetched in constructor order: repository, then use case, then welcome port.
    // Each call yields a fresh WelcomeViewModel.
    return newInstance(providerRepositoryProvider.get(), validateAndAddProvider.get(), welcomePortProvider.get());
  }

  public static WelcomeViewModel_Factory create(
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<ValidateAndAddProvider> validateAndAddProvider,
      Provider<SystemWelcomePort> welcomePortProvider) {
    // Unlike the key factories, create allocates a new factory on every call, because each one
    // holds its own providers.
    return new WelcomeViewModel_Factory(providerRepositoryProvider, validateAndAddProvider, welcomePortProvider);
  }

  /**
   * The argument order must match WelcomeViewModel's constructor.
   */
  public static WelcomeViewModel newInstance(ProviderRepository providerRepository,
      ValidateAndAddProvider validateAndAddProvider, SystemWelcomePort welcomePort) {
    return new WelcomeViewModel(providerRepository, validateAndAddProvider, welcomePort);
  }
}
