/*
 * Supplies UserAchievementRepository instances to Dagger, backed by a ProgressDownloadService
 * rather than a NetworkService; get() resolves that provider and passes the result through
 * newInstance.
 */
package com.syretra.ou7.screen.profile.achievement.item;

import com.syretra.ou7.network.service.ProgressDownloadService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAchievementRepository_Factory implements Factory<UserAchievementRepository> {
  private final Provider<ProgressDownloadService> serviceProvider;

  public UserAchievementRepository_Factory(Provider<ProgressDownloadService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public UserAchievementRepository get() {
    // Resolving the service here rather than in the constructor defers it until a repository is
    // actually requested.
    return newInstance(serviceProvider.get());
  }

  public static UserAchievementRepository_Factory create(
      Provider<ProgressDownloadService> serviceProvider) {
    return new UserAchievementRepository_Factory(serviceProvider);
  }

  public static UserAchievementRepository newInstance(ProgressDownloadService service) {
    return new UserAchievementRepository(service);
  }
}
