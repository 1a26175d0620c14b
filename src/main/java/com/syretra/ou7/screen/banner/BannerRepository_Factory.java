/*
 * Creates BannerRepository objects for Dagger. Each one gets the NetworkUserService that the
 * stored provider returns at call time.
 */
package com.syretra.ou7.screen.banner;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BannerRepository_Factory implements Factory<BannerRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public BannerRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public BannerRepository get() {
    // The service is pulled from the provider at request time, and the result is a new repository
    // each call.
    return newInstance(serviceProvider.get());
  }

  /**
   * Wraps the provider in a new factory per call.
   */
  public static BannerRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new BannerRepository_Factory(serviceProvider);
  }

  public static BannerRepository newInstance(NetworkUserService service) {
    return new BannerRepository(service);
  }
}
