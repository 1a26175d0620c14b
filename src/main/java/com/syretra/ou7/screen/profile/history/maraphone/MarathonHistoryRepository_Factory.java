/*
 * Creates MarathonHistoryRepository objects for Dagger. The factory stores a NetworkService
 * provider, and each get builds a new repository from the service it supplies; callers that
 * already hold a service can use newInstance directly.
 */
package com.syretra.ou7.screen.profile.history.maraphone;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarathonHistoryRepository_Factory implements Factory<MarathonHistoryRepository> {
  private final Provider<NetworkService> serviceProvider;

  public MarathonHistoryRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public MarathonHistoryRepository get() {
    // The service is looked up here, when a repository is requested, so any exception from the
    // provider is thrown by get and not when the factory is created.
    return newInstance(serviceProvider.get());
  }

  public static MarathonHistoryRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new MarathonHistoryRepository_Factory(serviceProvider);
  }

  public static MarathonHistoryRepository newInstance(NetworkService service) {
    return new MarathonHistoryRepository(service);
  }
}
