/*
 * Supplies NetworkUserService by passing a Retrofit from retrofitProvider to
 * NetworkModule.provideUserNetwork. Each get() fetches the Retrofit again and calls the module
 * again. Which Retrofit backs the service depends on the provider wired in through create().
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideUserNetworkFactory implements Factory<NetworkUserService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideUserNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkUserService get() {
    // The Retrofit is looked up on every call, and nothing is kept in this factory.
    return provideUserNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideUserNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideUserNetworkFactory(module, retrofitProvider);
  }

  public static NetworkUserService provideUserNetwork(NetworkModule instance, Retrofit retrofit) {
    // A null service from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUserNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
