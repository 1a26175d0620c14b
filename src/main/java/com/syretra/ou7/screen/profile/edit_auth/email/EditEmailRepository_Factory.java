/*
 * Supplies EditEmailRepository instances to Dagger, resolving a NetworkUserService in get() and
 * constructing the repository through newInstance so direct and injected construction stay
 * identical.
 */
package com.syretra.ou7.screen.profile.edit_auth.email;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditEmailRepository_Factory implements Factory<EditEmailRepository> {
  private final Provider<NetworkUserService> serviceProvider;

  public EditEmailRepository_Factory(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public EditEmailRepository get() {
    return newInstance(serviceProvider.get());
  }

  public static EditEmailRepository_Factory create(Provider<NetworkUserService> serviceProvider) {
    return new EditEmailRepository_Factory(serviceProvider);
  }

  /**
   * Static so callers holding a NetworkUserService can build the repository without going through
   * a provider.
   */
  public static EditEmailRepository newInstance(NetworkUserService service) {
    return new EditEmailRepository(service);
  }
}
