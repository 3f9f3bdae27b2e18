/*
 * Registers TraktCustomListsSettingsViewModel with Dagger. A @Binds entry maps its class key to
 * the view model, and a @Provides entry maps the same key to true.
 */
package com.bririro.feature.settings.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TraktCustomListsSettingsViewModel_HiltModules {
  private TraktCustomListsSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TraktCustomListsSettingsViewModel.class)
    public abstract ViewModel binds(TraktCustomListsSettingsViewModel vm);
  }

  /**
   * KeyModule is final and its provider method is static, so Dagger calls provide() without
   * creating a module instance; the private constructor prevents any.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TraktCustomListsSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
