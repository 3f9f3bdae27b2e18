/*
 * Declares two Dagger modules that register TraktCustomListActionViewModel under a lazy class key:
 * BindsModule puts the view model itself into a map of ViewModel values, and KeyModule puts the
 * constant true into a boolean map under the same key.
 */
package com.bririro.feature.catalog.presentation.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TraktCustomListActionViewModel_HiltModules {
  private TraktCustomListActionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TraktCustomListActionViewModel.class)
    public abstract ViewModel binds(TraktCustomListActionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TraktCustomListActionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
