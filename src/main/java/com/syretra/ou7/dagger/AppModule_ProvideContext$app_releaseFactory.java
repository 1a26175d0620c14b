/*
 * Wraps AppModule's provideContext$app_release as a Dagger factory. get() forwards to the static
 * method, which calls the module and throws a NullPointerException with a fixed message if the
 * module returns null.
 */
package com.syretra.ou7.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link dagger.internal.Factory} for the provider method {@code
 * com.syretra.ou7.dagger.AppModule#provideContext$app_release()}.
 */
public final class AppModule_ProvideContext$app_releaseFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$app_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$app_release(module);
  }

  public static AppModule_ProvideContext$app_releaseFactory create(AppModule module) {
    return new AppModule_ProvideContext$app_releaseFactory(module);
  }

  public static Context provideContext$app_release(AppModule instance) {
    // This is where a null result becomes an immediate failure instead of surfacing later inside a
    // caller that expected a Context.
    return Preconditions.checkNotNull(instance.provideContext$app_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
