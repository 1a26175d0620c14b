/*
 * Assembles the Retrofit object associated with the Base name from two inputs, an OkHttpClient and
 * a Gson, each fetched from its own provider and then passed to the NetworkModule method. The
 * factory holds only the module and the two providers, so every get() repeats both lookups and the
 * module call, and a null result from the module is refused.
 */
package com.syretra.ou7.network.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Supplies the Gson passed along with the client; which Gson arrives depends on the binding
   * behind this provider.
   */
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the OkHttpClient is obtained before the Gson, and
    // both exist before the module method is entered.
    return provideBaseRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideBaseRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideBaseRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient, Gson gson) {
    // If the module yields null, checkNotNull throws a NullPointerException with this message
    // instead of returning it.
    return Preconditions.checkNotNull(instance.provideBaseRetrofit$ou7_v3_5_release(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
