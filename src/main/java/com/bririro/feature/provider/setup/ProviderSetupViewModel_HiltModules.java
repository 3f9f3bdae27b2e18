/*
 * Registers ProviderSetupViewModel with Dagger through two modules that share one class key:
 * BindsModule puts the view model into a map of ViewModel values, and KeyModule puts a true marker
 * into a second map under the same key.
 */
package com.bririro.feature.provider.setup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProviderSetupViewModel_HiltModules {
  private ProviderSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProviderSetupViewModel.class)
    public abstract ViewModel binds(ProviderSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProviderSetupViewModel.class)
    public static boolean provide() {
      // The value is always true, so the entry carries meaning only by being present.
      return true;
    }
  }
}
