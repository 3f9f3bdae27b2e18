/*
 * Enters WelcomeViewModel into Dagger's ViewModel multibindings under a shared lazy class key.
 * KeyModule gives the key a boolean marker. BindsModule maps the same key to the injected
 * WelcomeViewModel as a ViewModel.
 */
package com.bririro.feature.system.presentation.welcome;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WelcomeViewModel_HiltModules {
  private WelcomeViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WelcomeViewModel.class)
    public static boolean provide() {
      // The value is fixed; the WelcomeViewModel key identifies the entry.
      return true;
    }
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract, so Dagger binds the existing WelcomeViewModel directly as the map value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WelcomeViewModel.class)
    public abstract ViewModel binds(WelcomeViewModel vm);
  }
}
