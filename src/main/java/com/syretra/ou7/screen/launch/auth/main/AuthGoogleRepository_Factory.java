/*
 * Supplies AuthGoogleRepository instances to Dagger. The NetworkUserService provider it stores is
 * read only inside get, and the service it returns is handed to newInstance to build the
 * repository.
 */
package com.syretra.ou7.screen.launch.auth.main;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthGoogleRepository_Factory implements Factory<AuthGoogleRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public AuthGoogleRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AuthGoogleRepository get() {
    // Every call produces a separate repository object around whatever service the provider
    // yields.
    return newInstance(serviceProvider.get());
  }

  public static AuthGoogleRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new AuthGoogleRepository_Factory(serviceProvider);
  }

  public static AuthGoogleRepository newInstance(NetworkUserService service) {
    return new AuthGoogleRepository(service);
  }
}
