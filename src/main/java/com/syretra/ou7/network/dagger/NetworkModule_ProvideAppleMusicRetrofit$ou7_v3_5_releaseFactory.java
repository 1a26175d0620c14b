/*
 * Builds the Retrofit object associated with the AppleMusic name by fetching an OkHttpClient from
 * its provider and giving it to the NetworkModule method. A null return is rejected, and because
 * nothing is cached here, each get() asks both the provider and the module again.
 */
package com.syretra.ou7.network.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory(NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client comes from the provider on every call, so whether calls share one OkHttpClient
    // depends on how that provider is scoped.
    return provideAppleMusicRetrofit$ou7_v3_5_release(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideAppleMusicRetrofit$ou7_v3_5_releaseFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideAppleMusicRetrofit$ou7_v3_5_release(NetworkModule instance,
      OkHttpClient okHttpClient) {
    // checkNotNull throws NullPointerException with this message if the module method returns
    // null, keeping a null Retrofit out of the graph.
    return Preconditions.checkNotNull(instance.provideAppleMusicRetrofit$ou7_v3_5_release(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
