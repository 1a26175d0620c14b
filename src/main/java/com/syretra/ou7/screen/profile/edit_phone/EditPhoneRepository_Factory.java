/*
 * Supplies EditPhoneRepository instances to Dagger. Get asks the stored NetworkService provider
 * for a service and passes it to newInstance, so repositories are built lazily, one per call.
 */
package com.syretra.ou7.screen.profile.edit_phone;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditPhoneRepository_Factory implements Factory<EditPhoneRepository> {
  private final Provider<NetworkService> serviceProvider;

  public EditPhoneRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public EditPhoneRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static EditPhoneRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new EditPhoneRepository_Factory(serviceProvider);
  }

  /**
   * Builds a repository directly from a ready service, without going through a provider.
   */
  public static EditPhoneRepository newInstance(NetworkService service) {
    return new EditPhoneRepository(service);
  }
}
