/*
 * Supplies a ProgressDownloadService built from a Retrofit. get() resolves a Retrofit from
 * retrofitProvider and passes it to the module's provideProgressDownloadNetwork, and the static
 * helper throws NullPointerException with the fixed message if the module returns null.
 */
package com.syretra.ou7.dagger;

import com.syretra.ou7.network.ProgressDownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideProgressDownloadNetworkFactory implements Factory<ProgressDownloadService> {
  private final NetworkModule module;

  /**
   * Which Retrofit this yields depends on how the provider was wired when create() was called;
   * this class only forwards it.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideProgressDownloadNetworkFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProgressDownloadService get() {
    return provideProgressDownloadNetwork(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideProgressDownloadNetworkFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideProgressDownloadNetworkFactory(module, retrofitProvider);
  }

  public static ProgressDownloadService provideProgressDownloadNetwork(NetworkModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideProgressDownloadNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
