/*
 * Supplies CustomTrainingRepository objects to Dagger, each built by newInstance around a
 * NetworkService taken from the stored provider when get() runs.
 */
package com.syretra.ou7.screen.training.custom.training;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CustomTrainingRepository_Factory implements Factory<CustomTrainingRepository> {
  private final Provider<NetworkService> serviceProvider;

  public CustomTrainingRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public CustomTrainingRepository get() {
    // Nothing is cached here: two get() calls give two repository objects, whether or not the
    // provider returns the same service.
    return newInstance(serviceProvider.get());
  }

  public static CustomTrainingRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new CustomTrainingRepository_Factory(serviceProvider);
  }

  public static CustomTrainingRepository newInstance(NetworkService service) {
    return new CustomTrainingRepository(service);
  }
}
