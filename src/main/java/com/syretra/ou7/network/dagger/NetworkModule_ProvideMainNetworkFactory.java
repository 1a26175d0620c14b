/*
 * Supplies MainNetworkService by passing a Retrofit from retrofitProvider to
 * NetworkModule.provideMainNetwork. The resulting service is whatever the module builds from the
 * Retrofit that the provider yields, so the provider handed to create() decides which Retrofit
 * backs it.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.MainNetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMainNetworkFactory implements Factory<MainNetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMainNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MainNetworkService get() {
    // The Retrofit is requested from the provider anew on each call, and no result is stored in
    // this factory.
    return provideMainNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideMainNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMainNetworkFactory(module, retrofitProvider);
  }

  public static MainNetworkService provideMainNetwork(NetworkModule instance, Retrofit retrofit) {
    // A null service from the module becomes a NullPointerException here.
    return Preconditions.checkNotNull(instance.provideMainNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
