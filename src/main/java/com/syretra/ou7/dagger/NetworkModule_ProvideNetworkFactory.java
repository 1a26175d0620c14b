/*
 * Supplies a NetworkService built from a Retrofit. get() first resolves a Retrofit from
 * retrofitProvider, then hands it to the module's provideNetwork through the static helper, which
 * throws NullPointerException if the module returns null.
 */
package com.syretra.ou7.dagger;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNetworkFactory implements Factory<NetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNetworkFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkService get() {
    // The Retrofit is fetched at this call, not at construction, so whatever binding sits behind
    // the provider decides whether it is shared or new.
    return provideNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideNetworkFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNetworkFactory(module, retrofitProvider);
  }

  public static NetworkService provideNetwork(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
