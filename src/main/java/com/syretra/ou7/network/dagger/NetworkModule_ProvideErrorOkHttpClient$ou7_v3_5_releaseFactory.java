/*
 * Produces the OkHttpClient registered under the Error name: get() takes a Cache from its
 * provider, hands it to the NetworkModule method, and lets only a non-null client through. The
 * module and cache provider are fixed at construction, and the static methods expose the same
 * steps without an instance.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache is resolved before the module runs, so an exception in the cache provider means
    // the module method is never reached.
    return provideErrorOkHttpClient$ou7_v3_5_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideErrorOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideErrorOkHttpClient$ou7_v3_5_release(NetworkModule instance,
      Cache cache) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message
    // rather than passing null on.
    return Preconditions.checkNotNull(instance.provideErrorOkHttpClient$ou7_v3_5_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
