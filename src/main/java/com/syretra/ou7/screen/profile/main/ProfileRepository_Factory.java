/*
 * Supplies ProfileRepository instances to Dagger: get() resolves a NetworkUserService from the
 * stored provider and routes it through newInstance to the repository constructor.
 */
package com.syretra.ou7.screen.profile.main;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileRepository_Factory implements Factory<ProfileRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public ProfileRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ProfileRepository get() {
    // Every call returns a new ProfileRepository; the factory keeps no instance between calls.
    return newInstance(serviceProvider.get());
  }

  public static ProfileRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new ProfileRepository_Factory(serviceProvider);
  }

  public static ProfileRepository newInstance(NetworkUserService service) {
    return new ProfileRepository(service);
  }
}
