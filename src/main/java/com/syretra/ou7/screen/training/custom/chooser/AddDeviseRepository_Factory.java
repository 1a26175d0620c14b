/*
 * Builds AddDeviseRepository objects for Dagger from a provider of NetworkUserService, which the
 * factory holds under the name serviceUserProvider.
 */
package com.syretra.ou7.screen.training.custom.chooser;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddDeviseRepository_Factory implements Factory<AddDeviseRepository> {
  private final Provider<NetworkUserService> serviceUserProvider;

  public AddDeviseRepository_Factory(Provider<NetworkUserService> serviceUserProvider) {
    this.serviceUserProvider = serviceUserProvider;
  }

  @Override
  public AddDeviseRepository get() {
    // Each call asks serviceUserProvider for a service and constructs a new repository around it;
    // the factory caches nothing.
    return newInstance(serviceUserProvider.get());
  }

  public static AddDeviseRepository_Factory create(
      Provider<NetworkUserService> serviceUserProvider) {
    return new AddDeviseRepository_Factory(serviceUserProvider);
  }

  public static AddDeviseRepository newInstance(NetworkUserService serviceUser) {
    return new AddDeviseRepository(serviceUser);
  }
}
