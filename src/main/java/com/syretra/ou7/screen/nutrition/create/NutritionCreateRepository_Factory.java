/*
 * Supplies NutritionCreateRepository instances to Dagger: create or the constructor stores a
 * NetworkService provider, and each get() resolves it and builds the repository through
 * newInstance.
 */
package com.syretra.ou7.screen.nutrition.create;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NutritionCreateRepository_Factory implements Factory<NutritionCreateRepository> {
  private final Provider<NetworkService> serviceProvider;

  public NutritionCreateRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public NutritionCreateRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static NutritionCreateRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new NutritionCreateRepository_Factory(serviceProvider);
  }

  /**
   * Usable directly when a NetworkService is already at hand, skipping the provider entirely.
   */
  public static NutritionCreateRepository newInstance(NetworkService service) {
    return new NutritionCreateRepository(service);
  }
}
