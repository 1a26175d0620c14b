/*
 * Supplies the Application object to Dagger by delegating to the AppModule held since construction
 * and rejecting a null result from it.
 */
package com.syretra.ou7.network.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideApp$ou7_v3_5_releaseFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvideApp$ou7_v3_5_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    // Every call goes back to the module, so whether one Application is shared depends entirely on
    // what the module returns.
    return provideApp$ou7_v3_5_release(module);
  }

  public static AppModule_ProvideApp$ou7_v3_5_releaseFactory create(AppModule module) {
    return new AppModule_ProvideApp$ou7_v3_5_releaseFactory(module);
  }

  public static Application provideApp$ou7_v3_5_release(AppModule instance) {
    // A null from the module makes checkNotNull throw a NullPointerException with this message, so
    // null never reaches dependents.
    return Preconditions.checkNotNull(instance.provideApp$ou7_v3_5_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
