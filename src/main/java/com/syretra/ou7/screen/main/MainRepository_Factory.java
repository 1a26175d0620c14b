/*
 * Builds MainRepository for Dagger from two dependencies, a NetworkService and a
 * NetworkUserService, each held in its own provider. get asks both providers and passes the
 * results to newInstance, which calls the constructor with the general service first and the user
 * service second.
 */
package com.syretra.ou7.screen.main;

import com.syretra.ou7.network.service.NetworkService;
import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainRepository_Factory implements Factory<MainRepository> {
  private final Provider<NetworkService> serviceProvider;

  private final Provider<NetworkUserService> serviceUserProvider;

  public MainRepository_Factory(Provider<NetworkService> serviceProvider,
      Provider<NetworkUserService> serviceUserProvider) {
    this.serviceProvider = serviceProvider;
    this.serviceUserProvider = serviceUserProvider;
  }

  @Override
  public MainRepository get() {
    // Java evaluates arguments left to right, so the general service is fetched before the user
    // service, matching newInstance's parameter order.
    return newInstance(serviceProvider.get(), serviceUserProvider.get());
  }

  public static MainRepository_Factory create(Provider<NetworkService> serviceProvider,
      Provider<NetworkUserService> serviceUserProvider) {
    return new MainRepository_Factory(serviceProvider, serviceUserProvider);
  }

  public static MainRepository newInstance(NetworkService service,
      NetworkUserService serviceUser) {
    return new MainRepository(service, serviceUser);
  }
}
