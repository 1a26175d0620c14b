/*
 * Builds AddChallengeRepository objects for Dagger from two services: a NetworkChallengeService
 * and a general NetworkService. Each service comes from its own provider. Both providers are kept
 * and read only when get() creates a repository.
 */
package com.syretra.ou7.screen.challenge.challenge.add_new;

import com.syretra.ou7.network.service.NetworkChallengeService;
import com.syretra.ou7.network.service.NetworkService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddChallengeRepository_Factory implements Factory<AddChallengeRepository> {
  private final Provider<NetworkChallengeService> serviceProvider;

  private final Provider<NetworkService> serviceBaseProvider;

  public AddChallengeRepository_Factory(Provider<NetworkChallengeService> serviceProvider,
      Provider<NetworkService> serviceBaseProvider) {
    this.serviceProvider = serviceProvider;
    this.serviceBaseProvider = serviceBaseProvider;
  }

  @Override
  public AddChallengeRepository get() {
    // Resolves the challenge service first and then the general one, and passes them to
    // newInstance in that order on every call.
    return newInstance(serviceProvider.get(), serviceBaseProvider.get());
  }

  public static AddChallengeRepository_Factory create(
      Provider<NetworkChallengeService> serviceProvider,
      Provider<NetworkService> serviceBaseProvider) {
    return new AddChallengeRepository_Factory(serviceProvider, serviceBaseProvider);
  }

  /**
   * The parameter order matches the AddChallengeRepository constructor: the challenge service
   * first, then the general service.
   */
  public static AddChallengeRepository newInstance(NetworkChallengeService service,
      NetworkService serviceBase) {
    return new AddChallengeRepository(service, serviceBase);
  }
}
