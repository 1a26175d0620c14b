/*
 * Hands MarathonItemShareRepository instances to Dagger, resolving a NetworkChallengeService
 * through the stored provider each time get runs and building the repository in newInstance. The
 * factory keeps only the provider, never a repository.
 */
package com.syretra.ou7.screen.challenge.marathon.item.started.share;

import com.syretra.ou7.network.service.NetworkChallengeService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonItemShareRepository_Factory implements Factory<MarathonItemShareRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  public MarathonItemShareRepository_Factory(Provider<NetworkChallengeService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonItemShareRepository get() {
    // Calling get twice yields two distinct repositories, because newInstance always uses new.
    return newInstance(serviceProvider.get());
  }

  public static MarathonItemShareRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider) {
    return new MarathonItemShareRepository_Factory(serviceProvider);
  }

  public static MarathonItemShareRepository newInstance(NetworkChallengeService service) {
    return new MarathonItemShareRepository(service);
  }
}
