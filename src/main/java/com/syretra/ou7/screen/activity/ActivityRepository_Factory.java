/*
 * Builds ActivityRepository objects for Dagger from two services: a NetworkUserService and a
 * MainNetworkService. Each service has its own provider. The factory stores both providers and
 * asks each of them for a value only when get() runs.
 */
package com.syretra.ou7.screen.activity;

import com.syretra.ou7.network.service.MainNetworkService;
import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityRepository_Factory implements Factory<ActivityRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  private final Provider<MainNetworkService> mnServiceProvider;

  public ActivityRepository_Factory(Provider<NetworkUserService> serviceProvider,
      Provider<MainNetworkService> mnServiceProvider) {
    this.serviceProvider = serviceProvider;
    this.mnServiceProvider = mnServiceProvider;
  }

  @Override
  public ActivityRepository get() {
    // Resolves the user service first and then the main service. Both are passed to newInstance in
    // the order the ActivityRepository constructor declares them.
    return newInstance(serviceProvider.get(), mnServiceProvider.get());
  }

  public static ActivityRepository_Factory create(Provider<NetworkUserService> serviceProvider,
      Provider<MainNetworkService> mnServiceProvider) {
    return new ActivityRepository_Factory(serviceProvider, mnServiceProvider);
  }

  /**
   * Builds the repository directly from services that are already resolved. The parameter order
   * must stay the same as in the constructor call below.
   */
  public static ActivityRepository newInstance(NetworkUserService service,
      MainNetworkService mnService) {
    return new ActivityRepository(service, mnService);
  }
}
