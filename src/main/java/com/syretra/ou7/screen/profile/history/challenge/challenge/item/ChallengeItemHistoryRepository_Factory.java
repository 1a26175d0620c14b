/*
 * Supplies ChallengeItemHistoryRepository instances to Dagger from a NetworkChallengeService
 * provider: get() resolves the service per call, and newInstance makes the only constructor call.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge.item;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeItemHistoryRepository_Factory implements Factory<ChallengeItemHistoryRepository> {
  /**
   * Held rather than resolved at construction, so the service is fetched once per get() call and
   * never when the factory is created.
   */
  private final Provider<NetworkChallengeService> serviceProvider;

  public ChallengeItemHistoryRepository_Factory(
      Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeItemHistoryRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static ChallengeItemHistoryRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new ChallengeItemHistoryRepository_Factory(serviceProvider);
  }

  public static ChallengeItemHistoryRepository newInstance(NetworkChallengeService service) {
    return new ChallengeItemHistoryRepository(service);
  }
}
