/*
 * Produces RegisterRepository objects for Dagger: get resolves a NetworkUserService through the
 * stored provider, and newInstance wraps it in a new repository.
 */
package com.syretra.ou7.screen.launch.auth.register;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterRepository_Factory implements Factory<RegisterRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public RegisterRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RegisterRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static RegisterRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new RegisterRepository_Factory(serviceProvider);
  }

  /**
   * Takes a service the caller already holds and skips the provider; get relies on it, so
   * construction happens in one place.
   */
  public static RegisterRepository newInstance(NetworkUserService service) {
    return new RegisterRepository(service);
  }
}
