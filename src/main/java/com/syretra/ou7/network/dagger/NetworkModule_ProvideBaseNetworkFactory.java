/*
 * Yields the NetworkService for Dagger: get() resolves a Retrofit through the provider given at
 * construction and lets NetworkModule.provideBaseNetwork turn it into the service. The static
 * methods expose the same steps, so a graph can create the factory or call the build step without
 * one.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideBaseNetworkFactory implements Factory<NetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBaseNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkService get() {
    // A fresh provider lookup and module call happen on each get(); the factory itself holds no
    // result.
    return provideBaseNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideBaseNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBaseNetworkFactory(module, retrofitProvider);
  }

  public static NetworkService provideBaseNetwork(NetworkModule instance, Retrofit retrofit) {
    // A null service from the module raises NullPointerException here with the given message.
    return Preconditions.checkNotNull(instance.provideBaseNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
