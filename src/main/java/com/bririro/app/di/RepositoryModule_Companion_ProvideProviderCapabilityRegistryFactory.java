/*
 * Assembles the ProviderCapabilityRegistry from four capability factories:
 * XtreamCapabilityFactory, StalkerCapabilityFactory, M3uCapabilityFactory and
 * JellyfinCapabilityFactory. get() resolves all four through their providers and passes them to
 * RepositoryModule.Companion.provideProviderCapabilityRegistry, whose result must not be null. How
 * the registry uses the factories is decided by that module method, not by this class.
 */
package com.bririro.app.di;

import com.bririro.data.provider.JellyfinCapabilityFactory;
import com.bririro.data.provider.M3uCapabilityFactory;
import com.bririro.data.provider.StalkerCapabilityFactory;
import com.bririro.data.provider.XtreamCapabilityFactory;
import com.bririro.domain.provider.ProviderCapabilityRegistry;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RepositoryModule_Companion_ProvideProviderCapabilityRegistryFactory implements Factory<ProviderCapabilityRegistry> {
  private final Provider<XtreamCapabilityFactory> xtreamProvider;

  private final Provider<StalkerCapabilityFactory> stalkerProvider;

  private final Provider<M3uCapabilityFactory> m3uProvider;

  private final Provider<JellyfinCapabilityFactory> jellyfinProvider;

  public RepositoryModule_Companion_ProvideProviderCapabilityRegistryFactory(
      Provider<XtreamCapabilityFactory> xtreamProvider,
      Provider<StalkerCapabilityFactory> stalkerProvider, Provider<M3uCapabilityFactory> m3uProvider,
      Provider<JellyfinCapabilityFactory> jellyfinProvider) {
    this.xtreamProvider = xtreamProvider;
    this.stalkerProvider = stalkerProvider;
    this.m3uProvider = m3uProvider;
    this.jellyfinProvider = jellyfinProvider;
  }

  @Override
  public ProviderCapabilityRegistry get() {
    // Providers are read in xtream, stalker, m3u, jellyfin order on every call. If any provider
    // throws, the later ones are not reached and no registry is built.
    return provideProviderCapabilityRegistry(xtreamProvider.get(), stalkerProvider.get(), m3uProvider.get(), jellyfinProvider.get());
  }

  public static RepositoryModule_Companion_ProvideProviderCapabilityRegistryFactory create(
      Provider<XtreamCapabilityFactory> xtreamProvider,
      Provider<StalkerCapabilityFactory> stalkerProvider, Provider<M3uCapabilityFactory> m3uProvider,
      Provider<JellyfinCapabilityFactory> jellyfinProvider) {
    // Arguments keep the constructor's order. Because the four provider types differ, a swapped
    // pair would not compile.
    return new RepositoryModule_Companion_ProvideProviderCapabilityRegistryFactory(xtreamProvider, stalkerProvider, m3uProvider, jellyfinProvider);
  }

  public static ProviderCapabilityRegistry provideProviderCapabilityRegistry(
      XtreamCapabilityFactory xtreamFactory, StalkerCapabilityFactory stalkerFactory,
      M3uCapabilityFactory m3uFactory, JellyfinCapabilityFactory jellyfinFactory) {
    // A null from the companion method turns into a NullPointerException here, so no null registry
    // is ever handed out.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.Companion.provideProviderCapabilityRegistry(xtreamFactory, stalkerFactory, m3uFactory, jellyfinFactory));
  }
}
