/*
 * Sets the polarManager field on an existing CustomTrainingViewModel: injectMembers fetches a
 * PolarManager from the provider and hands it to injectPolarManager, which writes the field.
 */
package com.syretra.ou7.screen.training.custom.training;

import com.syretra.ou7.activity_readers.polar.PolarManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomTrainingViewModel_MembersInjector implements MembersInjector<CustomTrainingViewModel> {
  private final Provider<PolarManager> polarManagerProvider;

  public CustomTrainingViewModel_MembersInjector(Provider<PolarManager> polarManagerProvider) {
    this.polarManagerProvider = polarManagerProvider;
  }

  public static MembersInjector<CustomTrainingViewModel> create(
      Provider<PolarManager> polarManagerProvider) {
    return new CustomTrainingViewModel_MembersInjector(polarManagerProvider);
  }

  @Override
  public void injectMembers(CustomTrainingViewModel instance) {
    injectPolarManager(instance, polarManagerProvider.get());
  }

  public static void injectPolarManager(CustomTrainingViewModel instance,
      PolarManager polarManager) {
    // This is a plain field assignment from another class in the package, so polarManager has to
    // stay non-private. The instance must exist before injection, and a second call replaces the
    // value.
    instance.polarManager = polarManager;
  }
}
