/*
 * Supplies TrainingItemRepository objects to Dagger: get() takes a NetworkService from the stored
 * provider and passes it to newInstance, which constructs a new repository.
 */
package com.syretra.ou7.screen.training.item;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingItemRepository_Factory implements Factory<TrainingItemRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingItemRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingItemRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Gives the same result as calling the constructor; the provider is not asked for a service
   * until get().
   */
  public static TrainingItemRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new TrainingItemRepository_Factory(serviceProvider);
  }

  public static TrainingItemRepository newInstance(NetworkService service) {
    return new TrainingItemRepository(service);
  }
}
