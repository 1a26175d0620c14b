/*
 * Adapts NetworkModule's provideAppleMusicNetwork to Dagger's Factory interface. get() pulls a
 * Retrofit from the supplied provider on every call and passes it to the static method. That
 * method calls the module and throws a NullPointerException if the result is null. The component
 * in this document calls the static method directly instead of building this factory.
 */
package com.syretra.ou7.dagger;

import com.syretra.ou7.network.AppleMusicNetworkService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * A {@link dagger.internal.Factory} for the provider method {@code
 * com.syretra.ou7.dagger.NetworkModule#provideAppleMusicNetwork(Retrofit)}.
 */
public final class NetworkModule_ProvideAppleMusicNetworkFactory implements Factory<AppleMusicNetworkService> {
  private final NetworkModule module;

  /**
   * Queried on each get(); whether the same Retrofit comes back each time depends on how the
   * caller wrapped this provider.
   */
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
    return Preconditions.checkNotNull(instance.provideAppleMusicNetwork(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
