/*
 * Supplies an OkHttpClient built from a Cache. get() resolves the Cache through cacheProvider and
 * passes it to the module's provideOkHttpClient$app_release, and the static helper rejects a null
 * client with a NullPointerException.
 */
package com.syretra.ou7.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClient$app_releaseFactory
    implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideOkHttpClient$app_releaseFactory(
      NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache provider is resolved before the module call, so a failure while building the Cache
    // surfaces here rather than inside the module.
    return provideOkHttpClient$app_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClient$app_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideOkHttpClient$app_releaseFactory(module, cacheProvider);
  }

  public static OkHttpClient provideOkHttpClient$app_release(NetworkModule instance, Cache cache) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient$app_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
