/*
 * Produces the AppleMusicNetworkService for Dagger: each get() resolves a Retrofit from the
 * provider and passes it to the NetworkModule method that builds the service. The module and
 * provider are fixed at construction, and the static create and provideAppleMusicNetwork methods
 * let the object graph either hold this factory or run the build step directly.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.AppleMusicNetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAppleMusicNetworkFactory implements Factory<AppleMusicNetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideAppleMusicNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppleMusicNetworkService get() {
    return provideAppleMusicNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideAppleMusicNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAppleMusicNetworkFactory(module, retrofitProvider);
  }

  public static AppleMusicNetworkService provideAppleMusicNetwork(NetworkModule instance,
      Retrofit retrofit) {
    // If the module returns null, checkNotNull throws a NullPointerException instead of handing
    // null to whatever needs the service.
    return Preconditions.checkNotNull(instance.provideAppleMusicNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
