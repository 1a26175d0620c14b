/*
 * Produces AddContactRepository objects for Dagger: create() wraps a NetworkService provider,
 * get() resolves it, and newInstance() performs the construction, which keeps the constructor call
 * in one shared place.
 */
package com.syretra.ou7.screen.challenge.add_contact;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddContactRepository_Factory implements Factory<AddContactRepository> {
  private final Provider<NetworkService> serviceProvider;

  public AddContactRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public AddContactRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static AddContactRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new AddContactRepository_Factory(serviceProvider);
  }

  public static AddContactRepository newInstance(NetworkService service) {
    return new AddContactRepository(service);
  }
}
