/*
 * Provides the NetworkChallengeService for Dagger: each get() pulls a Retrofit from the stored
 * provider and hands it to the NetworkModule method that creates the service. The module and
 * provider never change after construction, and the static create and provideChallengeNetwork
 * methods offer the same steps without an instance.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideChallengeNetworkFactory implements Factory<NetworkChallengeService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideChallengeNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NetworkChallengeService get() {
    // The Retrofit is looked up anew on every call, so sharing of the service depends on scoping
    // outside this factory.
    return provideChallengeNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideChallengeNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideChallengeNetworkFactory(module, retrofitProvider);
  }

  public static NetworkChallengeService provideChallengeNetwork(NetworkModule instance,
      Retrofit retrofit) {
    // A null from provideChallengeNetwork becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideChallengeNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
