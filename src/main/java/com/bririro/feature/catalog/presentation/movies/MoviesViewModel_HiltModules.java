/*
 * Declares two Dagger modules keyed lazily by MoviesViewModel: BindsModule contributes the view
 * model to a map of ViewModel values, while KeyModule contributes the constant true to a boolean
 * map under the same class key. The private constructors keep the holders uninstantiable.
 */
package com.bririro.feature.catalog.presentation.movies;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MoviesViewModel_HiltModules {
  private MoviesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    public abstract ViewModel binds(MoviesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
