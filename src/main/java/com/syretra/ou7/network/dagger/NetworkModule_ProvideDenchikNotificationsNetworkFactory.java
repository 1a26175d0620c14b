/*
 * Provides the DenchikNotificationsService to Dagger. Each get() asks the stored provider for a
 * Retrofit, passes it to the NetworkModule method that makes the service, and rejects a null
 * result. The module and provider are set once in the constructor, and the static create and
 * provideDenchikNotificationsNetwork methods expose the same two steps separately.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.DenchikNotificationsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDenchikNotificationsNetworkFactory implements Factory<DenchikNotificationsService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideDenchikNotificationsNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DenchikNotificationsService get() {
    // No result is kept between calls, so each get() repeats the Retrofit lookup and the module
    // call.
    return provideDenchikNotificationsNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideDenchikNotificationsNetworkFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideDenchikNotificationsNetworkFactory(module, retrofitProvider);
  }

  public static DenchikNotificationsService provideDenchikNotificationsNetwork(NetworkModule instance,
      Retrofit retrofit) {
    // If the module method returns null, checkNotNull throws NullPointerException with this
    // message instead of returning it.
    return Preconditions.checkNotNull(instance.provideDenchikNotificationsNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
