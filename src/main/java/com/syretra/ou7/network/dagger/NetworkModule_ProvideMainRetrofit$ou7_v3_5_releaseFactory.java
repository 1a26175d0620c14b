/*
 * Supplies a Retrofit from the module's main Retrofit method, which takes both an OkHttpClient and
 * a Gson. get() resolves the client first and then the Gson, each from its own provider, and
 * passes both to the module. The module method runs on every get(), and nothing is cached here.
 */
package com.syretra.ou7.network.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory
    implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Kept separate from the client provider so each dependency can be bound and resolved on its
   * own.
   */
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the client is resolved before the Gson. If the
    // client provider throws, the Gson provider is never asked.
    return provideMainRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideMainRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideMainRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient, Gson gson) {
    // A null Retrofit from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideMainRetrofit$ou7_v3_5_release(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
