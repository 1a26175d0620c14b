/*
 * Builds AddChallengeRepository objects through Dagger's Factory interface: the factory stores a
 * NetworkService provider, get() obtains a service from it, and newInstance wraps that service in
 * a new repository.
 */
package com.syretra.ou7.screen.challenge.add_new;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddChallengeRepository_Factory implements Factory<AddChallengeRepository> {
  private final Provider<NetworkService> serviceProvider;

  public AddChallengeRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AddChallengeRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static AddChallengeRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new AddChallengeRepository_Factory(serviceProvider);
  }

  public static AddChallengeRepository newInstance(NetworkService service) {
    return new AddChallengeRepository(service);
  }
}
