/*
 * Supplies a Retrofit built by the module's provideRetrofit$app_release from an OkHttpClient and a
 * Gson. get() resolves both providers, client first and then Gson, before calling the module, and
 * the static helper converts a null result into a NullPointerException carrying the fixed message.
 */
package com.syretra.ou7.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofit$app_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideRetrofit$app_releaseFactory(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the OkHttpClient is resolved before the Gson; if
    // the client provider throws, the Gson is never requested.
    return provideRetrofit$app_release(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideRetrofit$app_releaseFactory create(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideRetrofit$app_releaseFactory(
        module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideRetrofit$app_release(
      NetworkModule instance, OkHttpClient okHttpClient, Gson gson) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit$app_release(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
