/*
 * Creates ErrorLogRepository objects for Dagger by resolving an ErrorNetworkService from its
 * provider and handing it to the repository's constructor.
 */
package com.syretra.ou7.logger.logs;

import com.syretra.ou7.network.service.ErrorNetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorLogRepository_Factory implements Factory<ErrorLogRepository> {
  private final Provider<ErrorNetworkService> serviceProvider;

  public ErrorLogRepository_Factory(Provider<ErrorNetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ErrorLogRepository get() {
    // Each call resolves the service anew and builds a fresh repository, so any single shared
    // instance must come from scoping outside this factory.
    return newInstance(serviceProvider.get());
  }

  public static ErrorLogRepository_Factory create(
      Provider<ErrorNetworkService> serviceProvider) {
    return new ErrorLogRepository_Factory(serviceProvider);
  }

  public static ErrorLogRepository newInstance(ErrorNetworkService service) {
    return new ErrorLogRepository(service);
  }
}
