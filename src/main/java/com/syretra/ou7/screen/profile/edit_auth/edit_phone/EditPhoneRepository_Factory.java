/*
 * Supplies EditPhoneRepository instances to Dagger: get() resolves a NetworkUserService from the
 * held provider and hands it to newInstance, which calls the repository constructor.
 */
package com.syretra.ou7.screen.profile.edit_auth.edit_phone;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditPhoneRepository_Factory implements Factory<EditPhoneRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public EditPhoneRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public EditPhoneRepository get() {
    // A fresh repository is built per call, while the service it receives is whatever the provider
    // returns.
    return newInstance(serviceProvider.get());
  }

  public static EditPhoneRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new EditPhoneRepository_Factory(serviceProvider);
  }

  public static EditPhoneRepository newInstance(NetworkUserService service) {
    return new EditPhoneRepository(service);
  }
}
