/*
 * Supplies PushRepository instances to Dagger. Each is built around the NetworkUserService that
 * the stored provider gives at request time.
 */
package com.syretra.ou7.screen.base;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushRepository_Factory implements Factory<PushRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public PushRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public PushRepository get() {
    // Each call asks the provider again and returns a new repository.
    return newInstance(serviceProvider.get());
  }

  public static PushRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new PushRepository_Factory(serviceProvider);
  }

  /**
   * Lets callers build the repository from a service they already resolved.
   */
  public static PushRepository newInstance(NetworkUserService service) {
    return new PushRepository(service);
  }
}
