/*
 * Supplies TrainingHistoryRepository instances to Dagger by resolving a NetworkService from its
 * provider in get() and passing it to newInstance, which calls the repository constructor.
 */
package com.syretra.ou7.screen.profile.history.training;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingHistoryRepository_Factory implements Factory<TrainingHistoryRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingHistoryRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingHistoryRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Equivalent to calling the constructor; the provider is stored as given, without checks.
   */
  public static TrainingHistoryRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new TrainingHistoryRepository_Factory(serviceProvider);
  }

  public static TrainingHistoryRepository newInstance(NetworkService service) {
    return new TrainingHistoryRepository(service);
  }
}
