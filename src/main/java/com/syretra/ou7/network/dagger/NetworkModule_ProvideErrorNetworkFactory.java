/*
 * Supplies the ErrorNetworkService that other parts of the graph can receive, such as the two log
 * repository factories in the logger package. Each get() resolves a Retrofit from the stored
 * provider and passes it to NetworkModule.provideErrorNetwork.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.ErrorNetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideErrorNetworkFactory implements Factory<ErrorNetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideErrorNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ErrorNetworkService get() {
    // Both the Retrofit lookup and the module call are repeated on every call; this factory keeps
    // no instance.
    return provideErrorNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideErrorNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideErrorNetworkFactory(module, retrofitProvider);
  }

  public static ErrorNetworkService provideErrorNetwork(NetworkModule instance, Retrofit retrofit) {
    // A null from the module makes checkNotNull throw a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(instance.provideErrorNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
