/*
 * Supplies ProgressDownloadService by passing a Retrofit from retrofitProvider to the module's
 * progress-download method. Like the other service factories here, it fetches the Retrofit anew on
 * every get() and stores no result. The provider given to create() decides which Retrofit the
 * service is built on.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.network.service.ProgressDownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideProgressDownloadNetworkFactory implements Factory<ProgressDownloadService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideProgressDownloadNetworkFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProgressDownloadService get() {
    // The Retrofit is obtained first, so a failing provider stops get() before the module runs.
    return provideProgressDownloadNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadNetworkFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideProgressDownloadNetworkFactory(module, retrofitProvider);
  }

  public static ProgressDownloadService provideProgressDownloadNetwork(NetworkModule instance,
      Retrofit retrofit) {
    // Null from the module is turned into a NullPointerException with the message.
    return Preconditions.checkNotNull(instance.provideProgressDownloadNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
