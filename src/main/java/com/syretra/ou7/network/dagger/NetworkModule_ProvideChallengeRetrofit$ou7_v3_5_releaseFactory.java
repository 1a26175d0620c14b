/*
 * Assembles the Retrofit object associated with the Challenge name by getting an OkHttpClient and
 * a Gson from separate providers and passing both to the NetworkModule method. Nothing is cached
 * here; each get() repeats the lookups and the module call, and a null result from the module is
 * rejected with an exception.
 */
package com.syretra.ou7.network.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Source of the Gson that travels with the client into the module method; its binding decides
   * which Gson is used.
   */
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are evaluated left to right, so the client provider runs before the Gson provider;
    // an exception in either stops the module from being called.
    return provideChallengeRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideChallengeRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideChallengeRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient, Gson gson) {
    // checkNotNull throws a NullPointerException with this message when the module returns null,
    // so a null Retrofit never leaves this method.
    return Preconditions.checkNotNull(instance.provideChallengeRetrofit$ou7_v3_5_release(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
