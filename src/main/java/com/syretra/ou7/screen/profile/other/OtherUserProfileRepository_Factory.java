/*
 * Builds OtherUserProfileRepository objects for Dagger from a provider of NetworkUserService.
 * get() asks the provider for a service on every call and hands it to newInstance, so each call
 * yields a new repository.
 */
package com.syretra.ou7.screen.profile.other;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OtherUserProfileRepository_Factory implements Factory<OtherUserProfileRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public OtherUserProfileRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public OtherUserProfileRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static OtherUserProfileRepository_Factory create(
      Provider<NetworkUserService> serviceProvider) {
    return new OtherUserProfileRepository_Factory(serviceProvider);
  }

  /**
   * Static, so a caller that already holds a service can build the repository without going
   * through a provider.
   */
  public static OtherUserProfileRepository newInstance(NetworkUserService service) {
    return new OtherUserProfileRepository(service);
  }
}
