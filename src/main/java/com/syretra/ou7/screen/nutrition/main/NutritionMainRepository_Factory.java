/*
 * Supplies NutritionMainRepository instances to Dagger by resolving a NetworkService from its
 * provider inside get() and passing it to newInstance, the one place the constructor is called.
 */
package com.syretra.ou7.screen.nutrition.main;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NutritionMainRepository_Factory implements Factory<NutritionMainRepository> {
  private final Provider<NetworkService> serviceProvider;

  public NutritionMainRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public NutritionMainRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Static equivalent of the constructor; it performs no validation or caching.
   */
  public static NutritionMainRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new NutritionMainRepository_Factory(serviceProvider);
  }

  public static NutritionMainRepository newInstance(NetworkService service) {
    return new NutritionMainRepository(service);
  }
}
