/*
 * Constructs MarathonUsersListRepository for the Dagger graph. The provider passed to create or to
 * the constructor is stored and queried in get, and the NetworkChallengeService it returns goes to
 * newInstance, the one place that calls the repository constructor.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.users;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonUsersListRepository_Factory implements Factory<MarathonUsersListRepository> {
  /**
   * Final, so the factory keeps one provider for its whole life.
   */
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonUsersListRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonUsersListRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static MarathonUsersListRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonUsersListRepository_Factory(serviceProvider);
  }

  public static MarathonUsersListRepository newInstance(NetworkChallengeService service) {
    return new MarathonUsersListRepository(service);
  }
}
