/*
 * Builds NetworkInterceptor objects for Dagger, feeding each one the ErrorLogRepository that the
 * stored provider returns.
 */
package com.syretra.ou7.network.interceptor;

import com.syretra.ou7.logger.logs.ErrorLogRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkInterceptor_Factory implements Factory<NetworkInterceptor> {
  private final Provider<ErrorLogRepository> repositoryErrorProvider;

  public NetworkInterceptor_Factory(Provider<ErrorLogRepository> repositoryErrorProvider) {
    this.repositoryErrorProvider = repositoryErrorProvider;
  }

  @Override
  public NetworkInterceptor get() {
    // Asks the provider for a repository on every call, so whether interceptors share one
    // repository depends on how that provider is scoped.
    return newInstance(repositoryErrorProvider.get());
  }

  public static NetworkInterceptor_Factory create(
      Provider<ErrorLogRepository> repositoryErrorProvider) {
    return new NetworkInterceptor_Factory(repositoryErrorProvider);
  }

  /**
   * Lets code build the interceptor from a repository it already holds, without going through a
   * provider.
   */
  public static NetworkInterceptor newInstance(ErrorLogRepository repositoryError) {
    return new NetworkInterceptor(repositoryError);
  }
}
