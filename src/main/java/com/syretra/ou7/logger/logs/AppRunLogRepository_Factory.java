/*
 * Builds AppRunLogRepository objects for Dagger by taking an ErrorNetworkService from the held
 * provider and passing it to the repository constructor.
 */
package com.syretra.ou7.logger.logs;

import com.syretra.ou7.network.service.ErrorNetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRunLogRepository_Factory implements Factory<AppRunLogRepository> {
  private final Provider<ErrorNetworkService> serviceProvider;

  public AppRunLogRepository_Factory(Provider<ErrorNetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AppRunLogRepository get() {
    // The provider is asked again on every call and newInstance always constructs, so each get()
    // yields a distinct repository unless an outer scope caches this factory.
    return newInstance(serviceProvider.get());
  }

  public static AppRunLogRepository_Factory create(
      Provider<ErrorNetworkService> serviceProvider) {
    return new AppRunLogRepository_Factory(serviceProvider);
  }

  public static AppRunLogRepository newInstance(ErrorNetworkService service) {
    return new AppRunLogRepository(service);
  }
}
