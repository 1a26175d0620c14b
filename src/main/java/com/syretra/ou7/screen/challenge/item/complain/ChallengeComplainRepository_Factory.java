/*
 * Builds ChallengeComplainRepository objects for Dagger from a NetworkService provider. The
 * provider is stored unchanged and asked for a service on every get call, and newInstance wraps
 * that service, so each call yields a fresh repository.
 */
package com.syretra.ou7.screen.challenge.item.complain;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChallengeComplainRepository_Factory implements Factory<ChallengeComplainRepository> {
  private final Provider<NetworkService> serviceProvider;

  public ChallengeComplainRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ChallengeComplainRepository get() {
    // Nothing is cached here, so two get calls create two repositories, though the provider may
    // hand back the same service both times.
    return newInstance(serviceProvider.get());
  }

  public static ChallengeComplainRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new ChallengeComplainRepository_Factory(serviceProvider);
  }

  public static ChallengeComplainRepository newInstance(NetworkService service) {
    return new ChallengeComplainRepository(service);
  }
}
