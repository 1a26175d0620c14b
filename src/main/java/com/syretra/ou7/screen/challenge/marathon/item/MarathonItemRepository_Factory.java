/*
 * Produces MarathonItemRepository objects: get takes a NetworkChallengeService from its provider
 * and forwards it to newInstance, which wraps it in a new repository. create is a static
 * alternative to the public constructor.
 */
package com.syretra.ou7.screen.challenge.marathon.item;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonItemRepository_Factory implements Factory<MarathonItemRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonItemRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonItemRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static MarathonItemRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonItemRepository_Factory(serviceProvider);
  }

  /**
   * Needs no provider, so it builds the repository from a service the caller has already obtained.
   */
  public static MarathonItemRepository newInstance(NetworkChallengeService service) {
    return new MarathonItemRepository(service);
  }
}
