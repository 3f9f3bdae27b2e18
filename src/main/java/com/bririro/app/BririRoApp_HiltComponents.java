/*
 * Declares the Dagger component tree Hilt uses for the app and how each parent hands out builders
 * for its children. SingletonC is the root; its builder modules install ActivityRetainedC and
 * ServiceC. ActivityRetainedC installs ActivityC and ViewModelC, ActivityC installs FragmentC and
 * ViewC, and FragmentC installs ViewWithFragmentC. Each builder module binds a child's own Builder
 * to a Hilt builder interface, and component managers ask a live parent for that interface. A
 * child can only be built from an existing parent instance, so creation runs top-down. The
 * interfaces each component implements decide which classes can inject from it or read its
 * bindings.
 */
package com.bririro.app;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.bririro.app.cast.CastRouteChooserActivity_GeneratedInjector;
import com.bririro.app.di.AppCatalogModule;
import com.bririro.app.di.DatabaseModule;
import com.bririro.app.di.NetworkModule;
import com.bririro.app.di.RepositoryModule;
import com.bririro.app.di.TraktModule;
import com.bririro.app.diagnostics.ExternalPlayerProbeActivity_GeneratedInjector;
import com.bririro.app.himanoon.HimanoonBririRoPlayerActivity_GeneratedInjector;
import com.bririro.app.live.AppLiveBindings;
import com.bririro.app.navigation.AppNavigationCoordinator_HiltModules;
import com.bririro.app.navigation.HiltWrapper_NavigationCoordinatorModule;
import com.bririro.app.playback.PlaybackIntegrationModule;
import com.bririro.app.service.DownloadForegroundService;
import com.bririro.app.settings.AppSettingsBindings;
import com.bririro.app.system.AppSystemBindings;
import com.bririro.app.trakt.TraktCallbackActivity_GeneratedInjector;
import com.bririro.app.tvinput.BririRoTvInputService_GeneratedInjector;
import com.bririro.app.tvinput.TvInputCatalogRefreshWorker;
import com.bririro.app.tvinput.TvInputSetupActivity_GeneratedInjector;
import com.bririro.app.tvinput.TvInputSetupViewModel_HiltModules;
import com.bririro.app.update.AppUpdateCheckWorker;
import com.bririro.data.di.SettingsDataModule;
import com.bririro.data.manager.recording.RecordingForegroundService;
import com.bririro.data.manager.recording.RecordingReconcileWorker;
import com.bririro.data.manager.reminder.ProgramReminderAlarmReceiver;
import com.bririro.data.manager.reminder.ProgramReminderRestoreWorker;
import com.bririro.data.repository.ProviderDeletionCleanupWorker;
import com.bririro.data.sync.BackgroundEpgSyncWorker;
import com.bririro.data.sync.ProviderSyncWorker;
import com.bririro.data.sync.StalkerIndexWorker;
import com.bririro.data.sync.SyncWorker;
import com.bririro.data.sync.XtreamIndexWorker;
import com.bririro.feature.catalog.presentation.components.TraktCustomListActionViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.dashboard.DashboardViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.favorites.FavoritesViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.movies.MovieDetailViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.movies.MoviesViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.search.SearchViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.series.SeriesDetailViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.series.SeriesViewModel_HiltModules;
import com.bririro.feature.catalog.presentation.vod.VodViewModel_HiltModules;
import com.bririro.feature.live.epg.EpgViewModel_HiltModules;
import com.bririro.feature.live.home.HomeViewModel_HiltModules;
import com.bririro.feature.playback.cast.CastModule;
import com.bririro.feature.playback.multiview.MultiViewViewModel_HiltModules;
import com.bririro.feature.playback.player.HiltWrapper_PlayerThumbnailModule;
import com.bririro.feature.playback.player.PlayerViewModel_HiltModules;
import com.bririro.feature.provider.setup.ProviderSetupViewModel_HiltModules;
import com.bririro.feature.settings.parental.ParentalControlGroupViewModel_HiltModules;
import com.bririro.feature.settings.presentation.SettingsViewModel_HiltModules;
import com.bririro.feature.settings.presentation.TraktCustomListsSettingsViewModel_HiltModules;
import com.bririro.feature.settings.presentation.TraktSettingsViewModel_HiltModules;
import com.bririro.feature.system.presentation.downloads.DownloadsViewModel_HiltModules;
import com.bririro.feature.system.presentation.plugins.PluginsViewModel_HiltModules;
import com.bririro.feature.system.presentation.welcome.WelcomeViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only a namespace for the nested components and modules below.
 */
public final class BririRoApp_HiltComponents {
  /**
   * The private constructor means no instance of the holder is ever made.
   */
  private BririRoApp_HiltComponents() {
  }

  /**
   * Leaf component for views attached inside a fragment; it has no modules and no children. It is
   * reached only through FragmentC, which installs ViewWithFragmentCBuilderModule.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Extending ViewWithFragmentComponentBuilder lets ViewWithFragmentCBuilderModule expose this
     * builder under that interface.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC through FragmentCBuilderModule. FragmentEntryPoint supplies the default
   * view model factories for fragments, and the ViewWithFragmentComponentBuilderEntryPoint lets
   * ViewComponentManager fetch the builder for fragment-hosted views.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component for views without a fragment, built from ActivityC through ViewCBuilderModule.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule per view model, plus HiltViewModelFactory's own module.
   * HiltViewModelFactory reads the resulting bindings through ViewModelFactoriesEntryPoint. The
   * same 23 names appear here and as KeyModule entries in ActivityRetainedC, so keep both lists
   * paired when a view model is added or removed. This component's parent is ActivityRetainedC,
   * not ActivityC, so view model bindings cannot reach activity-level bindings.
   */
  @Subcomponent(
      modules = {
          AppNavigationCoordinator_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DownloadsViewModel_HiltModules.BindsModule.class,
          EpgViewModel_HiltModules.BindsModule.class,
          FavoritesViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          MovieDetailViewModel_HiltModules.BindsModule.class,
          MoviesViewModel_HiltModules.BindsModule.class,
          MultiViewViewModel_HiltModules.BindsModule.class,
          ParentalControlGroupViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          PluginsViewModel_HiltModules.BindsModule.class,
          ProviderSetupViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SeriesDetailViewModel_HiltModules.BindsModule.class,
          SeriesViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TraktCustomListActionViewModel_HiltModules.BindsModule.class,
          TraktCustomListsSettingsViewModel_HiltModules.BindsModule.class,
          TraktSettingsViewModel_HiltModules.BindsModule.class,
          TvInputSetupViewModel_HiltModules.BindsModule.class,
          VodViewModel_HiltModules.BindsModule.class,
          WelcomeViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Bound to ViewModelComponentBuilder by ViewModelCBuilderModule, which ActivityRetainedC
    // installs.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-activity component. Its modules supply activity bindings, the default view model factory,
   * and builders for FragmentC and ViewC. It implements injector interfaces for six activities:
   * MainActivity, CastRouteChooserActivity, ExternalPlayerProbeActivity,
   * HimanoonBririRoPlayerActivity, TraktCallbackActivity and TvInputSetupActivity. The
   * FragmentComponentBuilderEntryPoint and ViewComponentBuilderEntryPoint let the component
   * managers obtain the child builders from it.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, CastRouteChooserActivity_GeneratedInjector, ExternalPlayerProbeActivity_GeneratedInjector, HimanoonBririRoPlayerActivity_GeneratedInjector, TraktCallbackActivity_GeneratedInjector, TvInputSetupActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Exposed as ActivityComponentBuilder by ActivityCBuilderModule, installed in
    // ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Component that Hilt keeps across activity recreation. It carries the view model KeyModules,
   * the SavedStateHandle and retained-lifecycle modules, and the navigation coordinator module. It
   * also installs the builders for both ActivityC and ViewModelC, so those two are siblings.
   * ActivityComponentBuilderEntryPoint is how ActivityComponentManager gets a new ActivityC from
   * it.
   */
  @Subcomponent(
      modules = {
          AppNavigationCoordinator_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DownloadsViewModel_HiltModules.KeyModule.class,
          EpgViewModel_HiltModules.KeyModule.class,
          FavoritesViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_NavigationCoordinatorModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          MovieDetailViewModel_HiltModules.KeyModule.class,
          MoviesViewModel_HiltModules.KeyModule.class,
          MultiViewViewModel_HiltModules.KeyModule.class,
          ParentalControlGroupViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          PluginsViewModel_HiltModules.KeyModule.class,
          ProviderSetupViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SeriesDetailViewModel_HiltModules.KeyModule.class,
          SeriesViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          TraktCustomListActionViewModel_HiltModules.KeyModule.class,
          TraktCustomListsSettingsViewModel_HiltModules.KeyModule.class,
          TraktSettingsViewModel_HiltModules.KeyModule.class,
          TvInputSetupViewModel_HiltModules.KeyModule.class,
          VodViewModel_HiltModules.KeyModule.class,
          WelcomeViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Exposed as ActivityRetainedComponentBuilder by ActivityRetainedCBuilderModule, installed in
    // SingletonC.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-service component whose only injector is BririRoTvInputService's.
   * DownloadForegroundService and RecordingForegroundService instead reach their dependencies
   * through entry points on SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements BririRoTvInputService_GeneratedInjector, ServiceComponent, GeneratedComponent {
    /**
     * Exposed as ServiceComponentBuilder by ServiceCBuilderModule, installed in SingletonC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppCatalogModule.class,
          AppLiveBindings.class,
          AppSettingsBindings.class,
          AppSystemBindings.class,
          ApplicationContextModule.class,
          CastModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_PlayerThumbnailModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          NetworkModule.class,
          PlaybackIntegrationModule.class,
          RepositoryModule.class,
          SettingsDataModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          TraktModule.class,
      }
  )
  @Singleton
  public abstract static class SingletonC implements BririRoApp_GeneratedInjector, DownloadForegroundService.DownloadServiceEntryPoint, TvInputCatalogRefreshWorker.Entry, AppUpdateCheckWorker.Entry, RecordingForegroundService.RecordingServiceEntryPoint, RecordingReconcileWorker.RecordingWorkerEntryPoint, ProgramReminderAlarmReceiver.ProgramReminderAlarmReceiverEntryPoint, ProgramReminderRestoreWorker.ProgramReminderRestoreWorkerEntryPoint, ProviderDeletionCleanupWorker.Entry, BackgroundEpgSyncWorker.BackgroundEpgSyncWorkerEntryPoint, ProviderSyncWorker.ProviderSyncWorkerEntryPoint, StalkerIndexWorker.StalkerIndexWorkerEntryPoint, SyncWorker.SyncWorkerEntryPoint, XtreamIndexWorker.XtreamIndexWorkerEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * No body is needed: a request for ViewWithFragmentComponentBuilder is satisfied with the
     * ViewWithFragmentC.Builder instance itself.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, making FragmentC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, making ViewC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so view models are built from the retained component.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, which each ActivityC instance is created from.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, making ActivityRetainedC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by SingletonC, making ServiceC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
