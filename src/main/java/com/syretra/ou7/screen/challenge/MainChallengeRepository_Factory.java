/*
 * Builds MainChallengeRepository objects as a Dagger Factory: a stored NetworkService provider is
 * resolved in get(), and the service is passed to newInstance, which callers holding a service can
 * also invoke directly.
 */
package com.syretra.ou7.screen.challenge;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainChallengeRepository_Factory implements Factory<MainChallengeRepository> {
  private final Provider<NetworkService> serviceProvider;

  public MainChallengeRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MainChallengeRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static MainChallengeRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new MainChallengeRepository_Factory(serviceProvider);
  }

  public static MainChallengeRepository newInstance(NetworkService service) {
    return new MainChallengeRepository(service);
  }
}
