/*
 * Assembles the Retrofit object associated with the DenchikNotifications name. On each get() it
 * fetches an OkHttpClient and then a Gson from their providers and passes both to the
 * NetworkModule method, keeping no result between calls. The static create and build methods let
 * the graph either hold this factory or call the module step directly, and either way a null
 * Retrofit is rejected.
 */
package com.syretra.ou7.network.dagger;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Provides the Gson passed alongside the client; which instance arrives depends on the binding
   * behind this provider.
   */
  private final Provider<Gson> gsonProvider;

  public NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Retrofit get() {
    // Left-to-right argument evaluation means the client is resolved before the Gson; if either
    // provider throws, the module method is not called.
    return provideDenchikNotificationsRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider) {
    return new NetworkModule_ProvideDenchikNotificationsRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider, gsonProvider);
  }

  public static Retrofit provideDenchikNotificationsRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient, Gson gson) {
    // checkNotNull turns a null return from the module into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(instance.provideDenchikNotificationsRetrofit$ou7_v3_5_release(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
