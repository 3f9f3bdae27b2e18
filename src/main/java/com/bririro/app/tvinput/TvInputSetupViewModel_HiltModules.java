/*
 * Registers TvInputSetupViewModel in Hilt's view model maps: KeyModule adds a true entry keyed by
 * the view model class, and BindsModule maps the same class key to the view model itself as a
 * ViewModel.
 */
package com.bririro.app.tvinput;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TvInputSetupViewModel_HiltModules {
  private TvInputSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TvInputSetupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TvInputSetupViewModel.class)
    public abstract ViewModel binds(TvInputSetupViewModel vm);
  }
}
