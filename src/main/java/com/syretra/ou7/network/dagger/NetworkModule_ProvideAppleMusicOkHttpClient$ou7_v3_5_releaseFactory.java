/*
 * Produces the OkHttpClient registered under the AppleMusic name. It takes a Cache from its
 * provider, passes it to the NetworkModule builder method and refuses a null result, and it keeps
 * the module and provider for its whole life.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache is resolved before the module is entered, so an exception from the cache provider
    // surfaces here and the module method never runs.
    return provideAppleMusicOkHttpClient$ou7_v3_5_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideAppleMusicOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideAppleMusicOkHttpClient$ou7_v3_5_release(NetworkModule instance,
      Cache cache) {
    // A null client from the module is turned into an immediate NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.provideAppleMusicOkHttpClient$ou7_v3_5_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
