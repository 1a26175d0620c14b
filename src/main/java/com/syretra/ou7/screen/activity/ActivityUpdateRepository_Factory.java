/*
 * Supplies ActivityUpdateRepository instances to Dagger, each one built on a NetworkUserService
 * taken from the stored provider.
 */
package com.syretra.ou7.screen.activity;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityUpdateRepository_Factory implements Factory<ActivityUpdateRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public ActivityUpdateRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ActivityUpdateRepository get() {
    // A separate repository is created on every request, and the provider is consulted each time.
    return newInstance(serviceProvider.get());
  }

  public static ActivityUpdateRepository_Factory create(
      Provider<NetworkUserService> serviceProvider) {
    return new ActivityUpdateRepository_Factory(serviceProvider);
  }

  /**
   * Direct construction path that get() uses. Callers that already hold a service can also use it.
   */
  public static ActivityUpdateRepository newInstance(NetworkUserService service) {
    return new ActivityUpdateRepository(service);
  }
}
