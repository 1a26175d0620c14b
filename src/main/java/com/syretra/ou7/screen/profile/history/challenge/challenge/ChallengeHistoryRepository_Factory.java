/*
 * Supplies ChallengeHistoryRepository instances to Dagger, backed by a NetworkChallengeService:
 * the provider is stored at construction and resolved only when get() runs, then passed to
 * newInstance.
 */
package com.syretra.ou7.screen.profile.history.challenge.challenge;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeHistoryRepository_Factory implements Factory<ChallengeHistoryRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public ChallengeHistoryRepository_Factory(
      Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeHistoryRepository get() {
    // No null check here; whatever the provider yields, null included, goes straight into the
    // repository constructor.
    return newInstance(serviceProvider.get());
  }

  public static ChallengeHistoryRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new ChallengeHistoryRepository_Factory(serviceProvider);
  }

  public static ChallengeHistoryRepository newInstance(NetworkChallengeService service) {
    return new ChallengeHistoryRepository(service);
  }
}
