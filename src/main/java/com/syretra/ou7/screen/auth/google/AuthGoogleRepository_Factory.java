/*
 * Supplies AuthGoogleRepository objects through Dagger's Factory interface: create() wraps a
 * NetworkService provider, get() resolves it, and newInstance() runs the constructor, so both
 * routes build the repository the same way.
 */
package com.syretra.ou7.screen.auth.google;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthGoogleRepository_Factory implements Factory<AuthGoogleRepository> {
  private final Provider<NetworkService> serviceProvider;

  public AuthGoogleRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AuthGoogleRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static AuthGoogleRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new AuthGoogleRepository_Factory(serviceProvider);
  }

  public static AuthGoogleRepository newInstance(NetworkService service) {
    return new AuthGoogleRepository(service);
  }
}
