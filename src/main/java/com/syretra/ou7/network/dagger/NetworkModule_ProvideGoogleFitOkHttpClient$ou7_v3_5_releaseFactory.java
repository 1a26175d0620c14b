/*
 * Supplies the OkHttpClient that the module's Google Fit client method builds from an okhttp3
 * Cache. The cache comes from cacheProvider at the moment get() runs, so the Cache binding must be
 * resolvable whenever this client is requested. Each get() calls the module again.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;

  /**
   * A Provider rather than a Cache, so the cache is obtained only when a client is actually built.
   */
  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory(
      NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideGoogleFitOkHttpClient$ou7_v3_5_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideGoogleFitOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideGoogleFitOkHttpClient$ou7_v3_5_release(NetworkModule instance,
      Cache cache) {
    // Static so it can be called with an already resolved Cache without creating a factory. A null
    // client becomes a NullPointerException.
    return Preconditions.checkNotNull(instance.provideGoogleFitOkHttpClient$ou7_v3_5_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
