/*
 * Builds a ChallengeComplainRepository on demand for Dagger: get reads a NetworkChallengeService
 * from the held provider and passes it to newInstance, which calls the constructor. The static
 * create wraps a given provider in a new factory.
 */
package com.syretra.ou7.screen.challenge.challenge.item.complain;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeComplainRepository_Factory implements Factory<ChallengeComplainRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public ChallengeComplainRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeComplainRepository get() {
    // Each call constructs a new repository, and nothing is cached in this factory.
    return newInstance(serviceProvider.get());
  }

  public static ChallengeComplainRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new ChallengeComplainRepository_Factory(serviceProvider);
  }

  public static ChallengeComplainRepository newInstance(NetworkChallengeService service) {
    return new ChallengeComplainRepository(service);
  }
}
