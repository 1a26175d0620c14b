/*
 * Produces MusicMainRepository instances for Dagger, each built around the NetworkService that the
 * stored provider yields at request time.
 */
package com.syretra.ou7.player.screen.main;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicMainRepository_Factory implements Factory<MusicMainRepository> {
  private final Provider<NetworkService> serviceProvider;

  public MusicMainRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MusicMainRepository get() {
    // A new repository is built on every call, and the service it receives depends on the
    // provider's own scoping.
    return newInstance(serviceProvider.get());
  }

  public static MusicMainRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new MusicMainRepository_Factory(serviceProvider);
  }

  /**
   * Takes an already resolved service, for callers that build the repository outside Dagger's
   * provider chain.
   */
  public static MusicMainRepository newInstance(NetworkService service) {
    return new MusicMainRepository(service);
  }
}
