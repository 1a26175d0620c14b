/*
 * Supplies a GoogleFitNetworkService by passing a Retrofit, taken from the injected provider, to
 * NetworkModule.provideGoogleFitNetwork. Each get() asks the provider again and calls the module
 * again. Any reuse of instances depends on the provider passed in, not on this class.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.GoogleFitNetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideGoogleFitNetworkFactory implements Factory<GoogleFitNetworkService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideGoogleFitNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GoogleFitNetworkService get() {
    // The Retrofit is resolved before the module call, so a failure in its provider propagates out
    // of get() and the module method never runs.
    return provideGoogleFitNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideGoogleFitNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideGoogleFitNetworkFactory(module, retrofitProvider);
  }

  public static GoogleFitNetworkService provideGoogleFitNetwork(NetworkModule instance,
      Retrofit retrofit) {
    // A null from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNull(instance.provideGoogleFitNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
