/*
 * Supplies ChallengeItemRepository instances to Dagger. Each one is built around the
 * NetworkChallengeService that the stored provider returns at call time.
 */
package com.syretra.ou7.screen.challenge.challenge.item;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeItemRepository_Factory implements Factory<ChallengeItemRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public ChallengeItemRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeItemRepository get() {
    // A new repository is built per request, and the service is resolved at that moment instead of
    // at factory construction.
    return newInstance(serviceProvider.get());
  }

  public static ChallengeItemRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new ChallengeItemRepository_Factory(serviceProvider);
  }

  /**
   * Builds the repository directly from an already resolved challenge service, without a provider.
   */
  public static ChallengeItemRepository newInstance(NetworkChallengeService service) {
    return new ChallengeItemRepository(service);
  }
}
