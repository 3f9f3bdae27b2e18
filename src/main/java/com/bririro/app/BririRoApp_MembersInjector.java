/*
 * Fills the four injected fields of a BririRoApp instance from providers supplied at construction.
 * The OkHttpClient and image auth interceptor fields receive their providers rather than
 * instances, so BririRoApp decides when to obtain them. The two startup coordinators are resolved
 * with get() during injectMembers, so both exist once injection returns.
 */
package com.bririro.app;

import com.bririro.data.remote.jellyfin.JellyfinImageAuthInterceptor;

import dagger.MembersInjector;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * Fills the injected fields of BririRoApp. Those fields are assigned directly, so they must
 * stay non-private.
 */
public final class BririRoApp_MembersInjector implements MembersInjector<BririRoApp> {
  /**
   * These providers are passed to parameters typed javax.inject.Provider, which compiles because
   * this provider type is a subtype of it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<JellyfinImageAuthInterceptor> jellyfinImageAuthInterceptorProvider;

  private final Provider<AppStartupCoordinator> appStartupCoordinatorProvider;

  private final Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider;

  public BririRoApp_MembersInjector(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<JellyfinImageAuthInterceptor> jellyfinImageAuthInterceptorProvider,
      Provider<AppStartupCoordinator> appStartupCoordinatorProvider,
      Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.jellyfinImageAuthInterceptorProvider = jellyfinImageAuthInterceptorProvider;
    this.appStartupCoordinatorProvider = appStartupCoordinatorProvider;
    this.databaseStartupCoordinatorProvider = databaseStartupCoordinatorProvider;
  }

  public static MembersInjector<BririRoApp> create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<JellyfinImageAuthInterceptor> jellyfinImageAuthInterceptorProvider,
      Provider<AppStartupCoordinator> appStartupCoordinatorProvider,
      Provider<DatabaseStartupCoordinator> databaseStartupCoordinatorProvider) {
    return new BririRoApp_MembersInjector(okHttpClientProvider, jellyfinImageAuthInterceptorProvider, appStartupCoordinatorProvider, databaseStartupCoordinatorProvider);
  }

  @Override
  public void injectMembers(BririRoApp instance) {
    // The provider itself is stored, so no OkHttpClient is obtained at injection time.
    injectOkHttpClient(instance, okHttpClientProvider);
    injectJellyfinImageAuthInterceptor(instance, jellyfinImageAuthInterceptorProvider);
    // get() runs here, so a failure while obtaining a coordinator surfaces during injection,
    // before the later fields are set.
    injectAppStartupCoordinator(instance, appStartupCoordinatorProvider.get());
    injectDatabaseStartupCoordinator(instance, databaseStartupCoordinatorProvider.get());
  }

  /**
   * Static so the setters can be called with any provider, and the field access requires the field
   * to be visible from this package.
   */
  public static void injectOkHttpClient(BririRoApp instance,
      javax.inject.Provider<OkHttpClient> okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectJellyfinImageAuthInterceptor(BririRoApp instance,
      javax.inject.Provider<JellyfinImageAuthInterceptor> jellyfinImageAuthInterceptor) {
    instance.jellyfinImageAuthInterceptor = jellyfinImageAuthInterceptor;
  }

  public static void injectAppStartupCoordinator(BririRoApp instance,
      AppStartupCoordinator appStartupCoordinator) {
    instance.appStartupCoordinator = appStartupCoordinator;
  }

  public static void injectDatabaseStartupCoordinator(BririRoApp instance,
      DatabaseStartupCoordinator databaseStartupCoordinator) {
    instance.databaseStartupCoordinator = databaseStartupCoordinator;
  }
}
