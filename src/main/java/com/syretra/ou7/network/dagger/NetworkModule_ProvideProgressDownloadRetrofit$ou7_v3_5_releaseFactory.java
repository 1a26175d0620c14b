/*
 * Supplies a Retrofit from the module's progress-download Retrofit method, fed by an OkHttpClient
 * from okHttpClientProvider. The client passed in is whichever one the provider given to create()
 * yields, so this class does not itself pair the Retrofit with a particular client. No result is
 * cached between get() calls.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory
    implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the module call, and a provider exception propagates out of
    // get().
    return provideProgressDownloadRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideProgressDownloadRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideProgressDownloadRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // A null Retrofit from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideProgressDownloadRetrofit$ou7_v3_5_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
