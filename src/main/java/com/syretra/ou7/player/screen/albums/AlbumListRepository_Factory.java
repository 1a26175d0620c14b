/*
 * Creates AlbumListRepository instances for Dagger, pulling a NetworkService from the stored
 * provider each time get() runs.
 */
package com.syretra.ou7.player.screen.albums;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlbumListRepository_Factory implements Factory<AlbumListRepository> {
  private final Provider<NetworkService> serviceProvider;

  public AlbumListRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AlbumListRepository get() {
    // The service is resolved here rather than in the constructor, so the provider is not
    // consulted until a repository is actually requested.
    return newInstance(serviceProvider.get());
  }

  /**
   * Each call wraps the given provider in a new factory, and nothing is cached.
   */
  public static AlbumListRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new AlbumListRepository_Factory(serviceProvider);
  }

  public static AlbumListRepository newInstance(NetworkService service) {
    return new AlbumListRepository(service);
  }
}
