/*
 * Supplies a second OkHttpClient binding, built by the module's
 * provideProgressDownloadOkHttpClient$app_release from a Cache that get() resolves through
 * cacheProvider on every call; the static helper turns a null client into a NullPointerException.
 */
package com.syretra.ou7.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideProgressDownloadOkHttpClient$app_releaseFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideProgressDownloadOkHttpClient$app_releaseFactory(
      NetworkModule module, Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideProgressDownloadOkHttpClient$app_release(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadOkHttpClient$app_releaseFactory create(
      NetworkModule module, Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideProgressDownloadOkHttpClient$app_releaseFactory(
        module, cacheProvider);
  }

  /**
   * Takes the same Cache type as the plain OkHttpClient factory but calls a separate module
   * method, and the null check rejects a null client here too.
   */
  public static OkHttpClient provideProgressDownloadOkHttpClient$app_release(NetworkModule instance,
      Cache cache) {
    return Preconditions.checkNotNull(
        instance.provideProgressDownloadOkHttpClient$app_release(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
