/*
 * Creates RegisterRepository objects for Dagger: the factory keeps only a NetworkService provider,
 * and get() reads a service from it and passes that to newInstance, which holds the single
 * constructor call.
 */
package com.syretra.ou7.screen.auth.register;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterRepository_Factory implements Factory<RegisterRepository> {
  private final Provider<NetworkService> serviceProvider;

  public RegisterRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RegisterRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static RegisterRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new RegisterRepository_Factory(serviceProvider);
  }

  public static RegisterRepository newInstance(NetworkService service) {
    return new RegisterRepository(service);
  }
}
