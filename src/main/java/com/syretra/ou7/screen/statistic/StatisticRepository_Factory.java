/*
 * Supplies StatisticRepository instances to Dagger: get() pulls a NetworkUserService from the
 * stored provider and passes it to newInstance, so each call constructs a fresh repository.
 */
package com.syretra.ou7.screen.statistic;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticRepository_Factory implements Factory<StatisticRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public StatisticRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public StatisticRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Gives the same result as the public constructor; the provider is kept as is and not asked for
   * a service until get() runs.
   */
  public static StatisticRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new StatisticRepository_Factory(serviceProvider);
  }

  public static StatisticRepository newInstance(NetworkUserService service) {
    return new StatisticRepository(service);
  }
}
