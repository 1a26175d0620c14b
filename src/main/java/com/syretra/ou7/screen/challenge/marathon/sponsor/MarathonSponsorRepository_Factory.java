/*
 * Creates MarathonSponsorRepository instances for Dagger by pairing one stored
 * NetworkChallengeService provider with newInstance. get asks the provider for the service at call
 * time, and newInstance passes it to the repository constructor.
 */
package com.syretra.ou7.screen.challenge.marathon.sponsor;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonSponsorRepository_Factory implements Factory<MarathonSponsorRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonSponsorRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonSponsorRepository get() {
    // No caching happens here, and each call returns a newly constructed repository.
    return newInstance(serviceProvider.get());
  }

  public static MarathonSponsorRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonSponsorRepository_Factory(serviceProvider);
  }

  public static MarathonSponsorRepository newInstance(NetworkChallengeService service) {
    return new MarathonSponsorRepository(service);
  }
}
