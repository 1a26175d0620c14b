/*
 * Supplies TrainingForYouRepository objects to Dagger, building each one around a NetworkService
 * taken from the held provider.
 */
package com.syretra.ou7.screen.training.for_you;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingForYouRepository_Factory implements Factory<TrainingForYouRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingForYouRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingForYouRepository get() {
    // The provider is consulted on every call, so each repository gets whatever service the
    // provider yields at that moment.
    return newInstance(serviceProvider.get());
  }

  public static TrainingForYouRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new TrainingForYouRepository_Factory(serviceProvider);
  }

  public static TrainingForYouRepository newInstance(NetworkService service) {
    return new TrainingForYouRepository(service);
  }
}
