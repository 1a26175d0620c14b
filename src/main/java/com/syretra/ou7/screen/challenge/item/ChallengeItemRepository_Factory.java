/*
 * Creates ChallengeItemRepository objects for Dagger: a NetworkService provider is held in the
 * factory, get() resolves it, and newInstance builds the repository around the service it is
 * given.
 */
package com.syretra.ou7.screen.challenge.item;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeItemRepository_Factory implements Factory<ChallengeItemRepository> {
  private final Provider<NetworkService> serviceProvider;

  public ChallengeItemRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeItemRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static ChallengeItemRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new ChallengeItemRepository_Factory(serviceProvider);
  }

  public static ChallengeItemRepository newInstance(NetworkService service) {
    return new ChallengeItemRepository(service);
  }
}
