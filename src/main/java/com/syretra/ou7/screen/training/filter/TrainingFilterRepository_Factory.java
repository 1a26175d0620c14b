/*
 * Supplies TrainingFilterRepository objects to Dagger: get() draws a NetworkService from the
 * provider, and newInstance wraps it in a new repository.
 */
package com.syretra.ou7.screen.training.filter;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingFilterRepository_Factory implements Factory<TrainingFilterRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingFilterRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingFilterRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Gives the same result as the constructor; the provider is stored without being asked for a
   * service until get() is called.
   */
  public static TrainingFilterRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new TrainingFilterRepository_Factory(serviceProvider);
  }

  public static TrainingFilterRepository newInstance(NetworkService service) {
    return new TrainingFilterRepository(service);
  }
}
