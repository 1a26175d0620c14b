/*
 * Supplies AlbumRepository objects to Dagger. Each one combines a general NetworkService with an
 * AppleMusicNetworkService, and each service comes from its own provider. Both providers are
 * stored at construction and resolved only when get() is called.
 */
package com.syretra.ou7.player.screen.albums.album;

import com.syretra.ou7.network.service.AppleMusicNetworkService;
import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlbumRepository_Factory implements Factory<AlbumRepository> {
  private final Provider<NetworkService> serviceProvider;

  private final Provider<AppleMusicNetworkService> appleMusicServiceProvider;

  public AlbumRepository_Factory(Provider<NetworkService> serviceProvider,
      Provider<AppleMusicNetworkService> appleMusicServiceProvider) {
    this.serviceProvider = serviceProvider;
    this.appleMusicServiceProvider = appleMusicServiceProvider;
  }

  @Override
  public AlbumRepository get() {
    // Resolves the general service first and then the Apple Music one, fresh on every call, and
    // passes them in that order to newInstance.
    return newInstance(serviceProvider.get(), appleMusicServiceProvider.get());
  }

  public static AlbumRepository_Factory create(Provider<NetworkService> serviceProvider,
      Provider<AppleMusicNetworkService> appleMusicServiceProvider) {
    return new AlbumRepository_Factory(serviceProvider, appleMusicServiceProvider);
  }

  /**
   * The argument order follows the AlbumRepository constructor: the general service first, then
   * the Apple Music service.
   */
  public static AlbumRepository newInstance(NetworkService service,
      AppleMusicNetworkService appleMusicService) {
    return new AlbumRepository(service, appleMusicService);
  }
}
