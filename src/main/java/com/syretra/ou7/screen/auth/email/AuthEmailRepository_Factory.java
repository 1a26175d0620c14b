/*
 * Builds AuthEmailRepository objects for Dagger's Factory contract: the factory holds a
 * NetworkService provider, and get() pulls a service from it and hands it to newInstance, the one
 * place the constructor is called.
 */
package com.syretra.ou7.screen.auth.email;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthEmailRepository_Factory implements Factory<AuthEmailRepository> {
  private final Provider<NetworkService> serviceProvider;

  public AuthEmailRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AuthEmailRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static AuthEmailRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new AuthEmailRepository_Factory(serviceProvider);
  }

  public static AuthEmailRepository newInstance(NetworkService service) {
    return new AuthEmailRepository(service);
  }
}
