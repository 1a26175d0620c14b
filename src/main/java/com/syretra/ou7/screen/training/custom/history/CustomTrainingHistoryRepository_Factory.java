/*
 * Supplies CustomTrainingHistoryRepository objects to Dagger: get() takes a NetworkService from
 * the held provider and builds a new repository with it through newInstance.
 */
package com.syretra.ou7.screen.training.custom.history;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomTrainingHistoryRepository_Factory implements Factory<CustomTrainingHistoryRepository> {
  private final Provider<NetworkService> serviceProvider;

  public CustomTrainingHistoryRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public CustomTrainingHistoryRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static CustomTrainingHistoryRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new CustomTrainingHistoryRepository_Factory(serviceProvider);
  }

  /**
   * Builds the repository from a service already in hand, skipping the provider; create() instead
   * wraps a provider for later get() calls.
   */
  public static CustomTrainingHistoryRepository newInstance(NetworkService service) {
    return new CustomTrainingHistoryRepository(service);
  }
}
