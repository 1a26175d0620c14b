/*
 * Supplies the OkHttpClient that the module's progress-download client method builds from an
 * okhttp3 Cache. The cache is taken from cacheProvider only when get() runs. The module is called
 * once per get(), so sharing a client depends on how this factory is used.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;

  /**
   * A lazy handle to the Cache, so the cache is resolved only when a client is actually built.
   */
  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory(
      NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideProgressDownloadOkHttpClient$ou7_v3_5_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideProgressDownloadOkHttpClient$ou7_v3_5_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideProgressDownloadOkHttpClient$ou7_v3_5_release(
      NetworkModule instance, Cache cache) {
    // Static entry point that takes a resolved Cache directly. A null client throws a
    // NullPointerException.
    return Preconditions.checkNotNull(instance.provideProgressDownloadOkHttpClient$ou7_v3_5_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
