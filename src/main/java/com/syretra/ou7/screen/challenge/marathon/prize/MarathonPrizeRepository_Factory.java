/*
 * Supplies MarathonPrizeRepository objects: get pulls a NetworkChallengeService from the held
 * provider and lets newInstance build the repository. create offers a static way to get a factory
 * around a given provider.
 */
package com.syretra.ou7.screen.challenge.marathon.prize;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonPrizeRepository_Factory implements Factory<MarathonPrizeRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonPrizeRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonPrizeRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static MarathonPrizeRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonPrizeRepository_Factory(serviceProvider);
  }

  /**
   * Usable without any provider when the service is already at hand.
   */
  public static MarathonPrizeRepository newInstance(NetworkChallengeService service) {
    return new MarathonPrizeRepository(service);
  }
}
