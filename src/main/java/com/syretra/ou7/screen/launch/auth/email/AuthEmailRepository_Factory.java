/*
 * Builds AuthEmailRepository objects for Dagger from a NetworkUserService. get fetches the service
 * from the stored provider and passes it to newInstance, which calls the constructor.
 */
package com.syretra.ou7.screen.launch.auth.email;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthEmailRepository_Factory implements Factory<AuthEmailRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public AuthEmailRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AuthEmailRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Static counterpart to the public constructor; both only store the given provider for later use
   * in get.
   */
  public static AuthEmailRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new AuthEmailRepository_Factory(serviceProvider);
  }

  public static AuthEmailRepository newInstance(NetworkUserService service) {
    return new AuthEmailRepository(service);
  }
}
