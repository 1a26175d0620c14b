/*
 * Fills the polarManager field of a PolarChooserDialog that was constructed elsewhere.
 * injectMembers takes a PolarManager from the provider and passes it to the static
 * injectPolarManager, which does the assignment.
 */
package com.syretra.ou7.screen.training.custom.chooser.polar;

import com.syretra.ou7.activity_readers.polar.PolarManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PolarChooserDialog_MembersInjector implements MembersInjector<PolarChooserDialog> {
  private final Provider<PolarManager> polarManagerProvider;

  public PolarChooserDialog_MembersInjector(Provider<PolarManager> polarManagerProvider) {
    this.polarManagerProvider = polarManagerProvider;
  }

  public static MembersInjector<PolarChooserDialog> create(
      Provider<PolarManager> polarManagerProvider) {
    return new PolarChooserDialog_MembersInjector(polarManagerProvider);
  }

  @Override
  public void injectMembers(PolarChooserDialog instance) {
    injectPolarManager(instance, polarManagerProvider.get());
  }

  public static void injectPolarManager(PolarChooserDialog instance, PolarManager polarManager) {
    // This is a direct field write from another class, so polarManager must not be private;
    // calling injectMembers again overwrites the earlier value.
    instance.polarManager = polarManager;
  }
}
