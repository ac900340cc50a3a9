/*
 * Two Dagger modules that register FilePageViewModel with Hilt's ViewModel lookup: one adds the
 * class name to a key set, the other maps that same name to the ViewModel binding.
 */
package com.cybozu.mobile.rw.view.filepreview;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FilePageViewModel_HiltModules {
  private FilePageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Uses the same fully qualified name string that KeyModule returns, so the map entry and the
     * key-set entry carry matching keys.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.cybozu.mobile.rw.view.filepreview.FilePageViewModel")
    public abstract ViewModel binds(FilePageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.cybozu.mobile.rw.view.filepreview.FilePageViewModel";
    }
  }
}
