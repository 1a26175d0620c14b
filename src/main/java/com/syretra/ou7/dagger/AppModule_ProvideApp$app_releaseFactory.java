/*
 * Wraps AppModule's provideApp$app_release as a Dagger factory. get() forwards to the static
 * method, which calls the module and throws a NullPointerException with a fixed message if the
 * module returns null.
 */
package com.syretra.ou7.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link dagger.internal.Factory} for the provider method {@code
 * com.syretra.ou7.dagger.AppModule#provideApp$app_release()}.
 */
public final class AppModule_ProvideApp$app_releaseFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvideApp$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApp$app_release(module);
  }

  public static AppModule_ProvideApp$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvideApp$app_releaseFactory(module);
  }

  public static Application provideApp$app_release(AppModule instance) {
    // The null check makes a null result fail here, at provision time, rather than later in
    // whatever code receives the Application.
    return Preconditions.checkNotNull(instance.provideApp$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
