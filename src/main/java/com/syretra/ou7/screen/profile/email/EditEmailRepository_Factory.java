/*
 * Supplies EditEmailRepository instances to Dagger by pairing a stored NetworkService provider
 * with the static newInstance call. The provider is read only when get runs, not when the factory
 * is built.
 */
package com.syretra.ou7.screen.profile.email;

import com.syretra.ou7.network.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditEmailRepository_Factory implements Factory<EditEmailRepository> {
  private final Provider<NetworkService> serviceProvider;

  public EditEmailRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public EditEmailRepository get() {
    return newInstance(serviceProvider.get());
  }

  /**
   * Same as calling the constructor: the provider is stored and not read until get is called.
   */
  public static EditEmailRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new EditEmailRepository_Factory(serviceProvider);
  }

  public static EditEmailRepository newInstance(NetworkService service) {
    return new EditEmailRepository(service);
  }
}
