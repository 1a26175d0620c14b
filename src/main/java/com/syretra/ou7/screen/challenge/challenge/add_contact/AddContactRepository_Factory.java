/*
 * Produces AddContactRepository objects for Dagger, each wired to the NetworkUserService that
 * comes from the stored provider.
 */
package com.syretra.ou7.screen.challenge.challenge.add_contact;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddContactRepository_Factory implements Factory<AddContactRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public AddContactRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AddContactRepository get() {
    // The provider is read at call time, so a repository built later may receive a different
    // service if the provider is unscoped.
    return newInstance(serviceProvider.get());
  }

  public static AddContactRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new AddContactRepository_Factory(serviceProvider);
  }

  /**
   * Bypasses the provider and constructs the repository from the given service.
   */
  public static AddContactRepository newInstance(NetworkUserService service) {
    return new AddContactRepository(service);
  }
}
