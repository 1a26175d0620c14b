/*
 * Supplies MainChallengeRepository instances to the Dagger graph. get pulls a
 * NetworkChallengeService from the stored provider and hands it to newInstance, the only place the
 * constructor is called.
 */
package com.syretra.ou7.screen.challenge.main;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainChallengeRepository_Factory implements Factory<MainChallengeRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public MainChallengeRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MainChallengeRepository get() {
    // The provider is consulted only when get runs, never in the factory's constructor.
    return newInstance(serviceProvider.get());
  }

  public static MainChallengeRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MainChallengeRepository_Factory(serviceProvider);
  }

  public static MainChallengeRepository newInstance(NetworkChallengeService service) {
    return new MainChallengeRepository(service);
  }
}
