/*
 * Supplies a Context to Dagger by calling the matching method on the stored AppModule each time
 * get() runs, so the module decides whether one shared object comes back.
 */
package com.syretra.ou7.network.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContext$ou7_v3_5_releaseFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContext$ou7_v3_5_releaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext$ou7_v3_5_release(module);
  }

  public static AppModule_ProvideContext$ou7_v3_5_releaseFactory create(AppModule module) {
    return new AppModule_ProvideContext$ou7_v3_5_releaseFactory(module);
  }

  public static Context provideContext$ou7_v3_5_release(AppModule instance) {
    // A null from the module fails here as a NullPointerException carrying this message, rather
    // than later wherever the Context is first used.
    return Preconditions.checkNotNull(instance.provideContext$ou7_v3_5_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
