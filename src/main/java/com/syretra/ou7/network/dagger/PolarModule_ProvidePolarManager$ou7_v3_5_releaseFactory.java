/*
 * Supplies a PolarManager from PolarModule. It has no other dependency, so the factory holds only
 * the module. Each get() calls the module method again, so whether one PolarManager is shared
 * depends on how this factory is used.
 */
package com.syretra.ou7.network.dagger;

import com.syretra.ou7.activity_readers.polar.PolarManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory implements Factory<PolarManager> {
  private final PolarModule module;

  public PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory(PolarModule module) {
    this.module = module;
  }

  @Override
  public PolarManager get() {
    return providePolarManager$ou7_v3_5_release(module);
  }

  public static PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory create(
      PolarModule module) {
    return new PolarModule_ProvidePolarManager$ou7_v3_5_releaseFactory(module);
  }

  /**
   * Static so the module can be asked directly. A null PolarManager throws a NullPointerException
   * with the message.
   */
  public static PolarManager providePolarManager$ou7_v3_5_release(PolarModule instance) {
    return Preconditions.checkNotNull(instance.providePolarManager$ou7_v3_5_release(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
