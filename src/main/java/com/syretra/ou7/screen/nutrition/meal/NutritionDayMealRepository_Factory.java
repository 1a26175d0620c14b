/*
 * Supplies NutritionDayMealRepository instances to Dagger: the stored NetworkService provider is
 * resolved on every get(), and the result goes through newInstance to the repository constructor.
 */
package com.syretra.ou7.screen.nutrition.meal;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NutritionDayMealRepository_Factory implements Factory<NutritionDayMealRepository> {
  private final Provider<NetworkService> serviceProvider;

  public NutritionDayMealRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public NutritionDayMealRepository get() {
    // Two calls yield two distinct repositories, even if the provider returns the same service
    // both times.
    return newInstance(serviceProvider.get());
  }

  public static NutritionDayMealRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new NutritionDayMealRepository_Factory(serviceProvider);
  }

  public static NutritionDayMealRepository newInstance(NetworkService service) {
    return new NutritionDayMealRepository(service);
  }
}
