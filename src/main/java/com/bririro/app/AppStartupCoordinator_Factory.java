/*
 * Builds AppStartupCoordinator objects for dependency injection from ten providers. The Context is
 * the only dependency resolved when get runs; the other nine providers go to the coordinator
 * unresolved, so each of those objects is created only when the coordinator itself calls get on
 * its provider, if ever. create wraps the constructor, get feeds newInstance, and newInstance is
 * the one place that calls the coordinator's constructor, so a change to that constructor's
 * parameters has to be mirrored in all three method signatures and in the field list.
 */
package com.bririro.app;

import android.content.Context;

import com.bririro.app.plugins.BririRoPluginManager;
import com.bririro.app.tv.LauncherRecommendationsManager;
import com.bririro.app.tv.WatchNextManager;
import com.bririro.app.tvinput.TvInputChannelSyncManager;
import com.bririro.data.manager.PendingBackupRestoreCoordinator;
import com.bririro.data.sync.ProviderSyncLifecycle;
import com.bririro.domain.manager.ProgramReminderManager;
import com.bririro.domain.repository.DownloadManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppStartupCoordinator_Factory implements Factory<AppStartupCoordinator> {
  /**
   * Resolved on every get call, unlike the other nine fields, which are passed along as provider
   * objects.
   */
  private final Provider<Context> contextProvider;

  private final Provider<StartupWorkRegistry> startupWorkRegistryProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<BririRoPluginManager> bririRoPluginManagerProvider;

  private final Provider<ProgramReminderManager> programReminderManagerProvider;

  private final Provider<ProviderSyncLifecycle> providerSyncLifecycleProvider;

  private final Provider<PendingBackupRestoreCoordinator> pendingBackupRestoreCoordinatorProvider;

  private final Provider<WatchNextManager> watchNextManagerProvider;

  private final Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider;

  private final Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider;

  /**
   * Only stores the providers; nothing is resolved here, so building the factory never triggers
   * creation of any dependency.
   */
  public AppStartupCoordinator_Factory(Provider<Context> contextProvider,
      Provider<StartupWorkRegistry> startupWorkRegistryProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<BririRoPluginManager> bririRoPluginManagerProvider,
      Provider<ProgramReminderManager> programReminderManagerProvider,
      Provider<ProviderSyncLifecycle> providerSyncLifecycleProvider,
      Provider<PendingBackupRestoreCoordinator> pendingBackupRestoreCoordinatorProvider,
      Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider) {
    this.contextProvider = contextProvider;
    this.startupWorkRegistryProvider = startupWorkRegistryProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.bririRoPluginManagerProvider = bririRoPluginManagerProvider;
    this.programReminderManagerProvider = programReminderManagerProvider;
    this.providerSyncLifecycleProvider = providerSyncLifecycleProvider;
    this.pendingBackupRestoreCoordinatorProvider = pendingBackupRestoreCoordinatorProvider;
    this.watchNextManagerProvider = watchNextManagerProvider;
    this.launcherRecommendationsManagerProvider = launcherRecommendationsManagerProvider;
    this.tvInputChannelSyncManagerProvider = tvInputChannelSyncManagerProvider;
  }

  @Override
  public AppStartupCoordinator get() {
    // Each call builds a new coordinator; the factory keeps no instance. contextProvider.get()
    // runs now, while the remaining arguments are passed as provider objects, which compiles
    // because dagger.internal.Provider is a subtype of javax.inject.Provider.
    return newInstance(contextProvider.get(), startupWorkRegistryProvider, downloadManagerProvider, bririRoPluginManagerProvider, programReminderManagerProvider, providerSyncLifecycleProvider, pendingBackupRestoreCoordinatorProvider, watchNextManagerProvider, launcherRecommendationsManagerProvider, tvInputChannelSyncManagerProvider);
  }

  /**
   * Static entry point used in place of the constructor; it adds no checks, so the providers are
   * stored exactly as given.
   */
  public static AppStartupCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<StartupWorkRegistry> startupWorkRegistryProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<BririRoPluginManager> bririRoPluginManagerProvider,
      Provider<ProgramReminderManager> programReminderManagerProvider,
      Provider<ProviderSyncLifecycle> providerSyncLifecycleProvider,
      Provider<PendingBackupRestoreCoordinator> pendingBackupRestoreCoordinatorProvider,
      Provider<WatchNextManager> watchNextManagerProvider,
      Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider,
      Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider) {
    return new AppStartupCoordinator_Factory(contextProvider, startupWorkRegistryProvider, downloadManagerProvider, bririRoPluginManagerProvider, programReminderManagerProvider, providerSyncLifecycleProvider, pendingBackupRestoreCoordinatorProvider, watchNextManagerProvider, launcherRecommendationsManagerProvider, tvInputChannelSyncManagerProvider);
  }

  /**
   * Takes javax.inject.Provider, the broader type, so a caller outside the injection graph can
   * build a coordinator directly with its own providers; the argument order here is the one the
   * coordinator constructor expects.
   */
  public static AppStartupCoordinator newInstance(Context context,
      javax.inject.Provider<StartupWorkRegistry> startupWorkRegistryProvider,
      javax.inject.Provider<DownloadManager> downloadManagerProvider,
      javax.inject.Provider<BririRoPluginManager> bririRoPluginManagerProvider,
      javax.inject.Provider<ProgramReminderManager> programReminderManagerProvider,
      javax.inject.Provider<ProviderSyncLifecycle> providerSyncLifecycleProvider,
      javax.inject.Provider<PendingBackupRestoreCoordinator> pendingBackupRestoreCoordinatorProvider,
      javax.inject.Provider<WatchNextManager> watchNextManagerProvider,
      javax.inject.Provider<LauncherRecommendationsManager> launcherRecommendationsManagerProvider,
      javax.inject.Provider<TvInputChannelSyncManager> tvInputChannelSyncManagerProvider) {
    // Arguments are forwarded positionally without wrapping, so the coordinator receives the exact
    // provider objects passed in.
    return new AppStartupCoordinator(context, startupWorkRegistryProvider, downloadManagerProvider, bririRoPluginManagerProvider, programReminderManagerProvider, providerSyncLifecycleProvider, pendingBackupRestoreCoordinatorProvider, watchNextManagerProvider, launcherRecommendationsManagerProvider, tvInputChannelSyncManagerProvider);
  }
}
