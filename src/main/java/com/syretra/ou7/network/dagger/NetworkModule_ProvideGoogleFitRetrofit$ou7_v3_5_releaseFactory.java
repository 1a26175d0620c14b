/*
 * Supplies a Retrofit from the module's Google Fit Retrofit method, fed by an OkHttpClient pulled
 * from okHttpClientProvider. Which client arrives depends on the provider wired in through
 * create(), so this class itself does not fix which OkHttpClient the Retrofit uses.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory
    implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the module is called. An exception from the client's provider
    // leaves get() before any Retrofit is built.
    return provideGoogleFitRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideGoogleFitRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideGoogleFitRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // A null Retrofit from the module fails fast here with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideGoogleFitRetrofit$ou7_v3_5_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
