/*
 * Adapts a factory and its container into a Provider. Each get calls create again, so it caches
 * nothing itself; zzj wraps it to memoize.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzk implements Provider {
  private final ComponentFactory zza;
  private final ComponentContainer zzb;

  private zzk(ComponentFactory factory, ComponentContainer container) {
    this.zza = factory;
    this.zzb = container;
  }

  public static Provider zza(ComponentFactory factory, ComponentContainer container) {
    return new zzk(factory, container);
  }

  @Override
  public Object get() {
    return zza.create(zzb);
  }
}
