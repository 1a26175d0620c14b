/*
 * Supplies a Gson instance from the NetworkModule. It needs no other dependency, so the factory
 * holds only the module. Each get() calls the module method again, so whether one Gson is shared
 * depends on how this factory is used.
 */
package com.syretra.ou7.network.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideGson$ou7_v3_5_releaseFactory implements Factory<Gson> {
  private final NetworkModule module;

  public NetworkModule_ProvideGson$ou7_v3_5_releaseFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideGson$ou7_v3_5_release(module);
  }

  public static NetworkModule_ProvideGson$ou7_v3_5_releaseFactory create(NetworkModule module) {
    return new NetworkModule_ProvideGson$ou7_v3_5_releaseFactory(module);
  }

  public static Gson provideGson$ou7_v3_5_release(NetworkModule instance) {
    // Throws a NullPointerException with the message if the module returns null.
    return Preconditions.checkNotNull(instance.provideGson$ou7_v3_5_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
