/*
 * Hands Dagger a new RadioListRepository on each request, wired to the NetworkService returned by
 * the stored provider.
 */
package com.syretra.ou7.player.screen.radios;

import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RadioListRepository_Factory implements Factory<RadioListRepository> {
  private final Provider<NetworkService> serviceProvider;

  public RadioListRepository_Factory(Provider<NetworkService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RadioListRepository get() {
    // Calls the provider lazily, at request time rather than when the factory is built.
    return newInstance(serviceProvider.get());
  }

  /**
   * Returns a new factory around the given provider, and nothing is shared between calls.
   */
  public static RadioListRepository_Factory create(Provider<NetworkService> serviceProvider) {
    return new RadioListRepository_Factory(serviceProvider);
  }

  public static RadioListRepository newInstance(NetworkService service) {
    return new RadioListRepository(service);
  }
}
