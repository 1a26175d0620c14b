/*
 * Creates MarathonDialogRepository objects for Dagger from a NetworkUserService. get fetches the
 * service from the provider and passes it through newInstance to the repository constructor.
 */
package com.syretra.ou7.screen.challenge.marathon.banner;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonDialogRepository_Factory implements Factory<MarathonDialogRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public MarathonDialogRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonDialogRepository get() {
    // Every call builds a separate repository around whatever service the provider returns.
    return newInstance(serviceProvider.get());
  }

  public static MarathonDialogRepository_Factory create(
      Provider<NetworkUserService> serviceProvider) {
    return new MarathonDialogRepository_Factory(serviceProvider);
  }

  public static MarathonDialogRepository newInstance(NetworkUserService service) {
    return new MarathonDialogRepository(service);
  }
}
