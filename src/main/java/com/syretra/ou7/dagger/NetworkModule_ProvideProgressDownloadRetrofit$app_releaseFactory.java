/*
 * Supplies a Retrofit through the module's provideProgressDownloadRetrofit$app_release, fed with
 * an OkHttpClient that get() resolves from okHttpClientProvider. Unlike the plain Retrofit
 * factory, it takes no Gson. The static helper throws NullPointerException with the fixed message
 * on a null result.
 */
package com.syretra.ou7.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideProgressDownloadRetrofit$app_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  /**
   * Only the OkHttpClient type is fixed here; which client binding arrives is set by whoever
   * passes this provider to create().
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideProgressDownloadRetrofit$app_releaseFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideProgressDownloadRetrofit$app_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadRetrofit$app_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideProgressDownloadRetrofit$app_releaseFactory(
        module, okHttpClientProvider);
  }

  public static Retrofit provideProgressDownloadRetrofit$app_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideProgressDownloadRetrofit$app_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
