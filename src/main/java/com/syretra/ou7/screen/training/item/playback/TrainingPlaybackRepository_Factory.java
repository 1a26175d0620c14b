/*
 * Supplies TrainingPlaybackRepository objects to Dagger, each built by newInstance around a
 * NetworkService drawn from the held provider.
 */
package com.syretra.ou7.screen.training.item.playback;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TrainingPlaybackRepository_Factory implements Factory<TrainingPlaybackRepository> {
  private final Provider<NetworkService> serviceProvider;

  public TrainingPlaybackRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TrainingPlaybackRepository get() {
    // The provider is asked at call time rather than at construction, so no service is fetched
    // until a repository is requested; every call creates a new one.
    return newInstance(serviceProvider.get());
  }

  public static TrainingPlaybackRepository_Factory create(
      Provider<NetworkService> serviceProvider) {
    return new TrainingPlaybackRepository_Factory(serviceProvider);
  }

  public static TrainingPlaybackRepository newInstance(NetworkService service) {
    return new TrainingPlaybackRepository(service);
  }
}
