/*
 * Supplies TrainingCategoryRepository objects to Dagger, wiring each one to a NetworkService drawn
 * from the provider.
 */
package com.syretra.ou7.screen.training.category;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingCategoryRepository_Factory implements Factory<TrainingCategoryRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingCategoryRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingCategoryRepository get() {
    // The provider is asked when get() is called, not when the factory is built, so one service
    // lookup happens per repository created.
    return newInstance(serviceProvider.get());
  }

  public static TrainingCategoryRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new TrainingCategoryRepository_Factory(serviceProvider);
  }

  public static TrainingCategoryRepository newInstance(NetworkService service) {
    return new TrainingCategoryRepository(service);
  }
}
