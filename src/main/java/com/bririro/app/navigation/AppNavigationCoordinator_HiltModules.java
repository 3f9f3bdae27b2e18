/*
 * Registers AppNavigationCoordinator with Dagger multibindings. BindsModule puts the coordinator
 * into a map of ViewModel values keyed by its class. KeyModule puts a true entry under the same
 * class key into a map of booleans, so that map's key set includes this ViewModel class.
 */
package com.bririro.app.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppNavigationCoordinator_HiltModules {
  private AppNavigationCoordinator_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(AppNavigationCoordinator.class)
    public abstract ViewModel binds(AppNavigationCoordinator viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(AppNavigationCoordinator.class)
    public static boolean provide() {
      return true;
    }
  }
}
