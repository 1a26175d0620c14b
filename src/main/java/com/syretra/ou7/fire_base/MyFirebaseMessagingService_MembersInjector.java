package com.syretra.ou7.fire_base;

import com.syretra.ou7.network.service.NetworkUserService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects fields after construction. The service has no constructor parameter.
 */
public final class MyFirebaseMessagingService_MembersInjector
    implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<NetworkUserService> serviceProvider;

  public MyFirebaseMessagingService_MembersInjector(Provider<NetworkUserService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<NetworkUserService> serviceProvider) {
    return new MyFirebaseMessagingService_MembersInjector(serviceProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // A NetworkUserService is resolved on each injection, so calling this twice replaces the field.
    injectService(instance, serviceProvider.get());
  }

  /**
   * Assigns the field through its Kotlin setter.
   */
  public static void injectService(MyFirebaseMessagingService instance, NetworkUserService service) {
    instance.setService(service);
  }
}
