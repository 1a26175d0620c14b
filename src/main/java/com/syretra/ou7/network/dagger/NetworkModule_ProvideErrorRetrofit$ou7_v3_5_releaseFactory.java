/*
 * Supplies a Retrofit to the dependency graph by asking the NetworkModule's error-Retrofit method
 * to build one from an OkHttpClient. get() pulls the client from its provider at call time and
 * passes it straight on. Nothing is cached here, so each get() calls the module again.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  /**
   * This is a Provider, not an OkHttpClient, so the client is resolved only when a Retrofit is
   * actually requested.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideErrorRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideErrorRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideErrorRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // If the module returns null, this throws a NullPointerException with the message below, so
    // callers never receive a null Retrofit.
    return Preconditions.checkNotNull(instance.provideErrorRetrofit$ou7_v3_5_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
