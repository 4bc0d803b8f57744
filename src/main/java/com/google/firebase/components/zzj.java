/*
 * Lazily computes a component once and caches it. The first get builds the value through a zzk
 * provider under a lock; later calls read the volatile field without locking.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T> implements Provider<T> {
  /**
   * Sentinel for "not computed yet", so a null result still counts as cached.
   */
  private static final Object zza = new Object();

  private volatile Object zzb = zza;
  private volatile Provider<T> zzc;

  zzj(ComponentFactory<T> componentFactory, ComponentContainer componentContainer) {
    zzc = zzk.zza(componentFactory, componentContainer);
  }

  @SuppressWarnings("DoubleCheckedLocking")
  @Override
  public T get() {
    @SuppressWarnings("unchecked")
    T result = (T) zzb;
    if (result == zza) {
      synchronized (this) {
        result = (T) zzb;
        if (result == zza) {
          zzb = result = zzc.get();
          // The delegate, with its factory and container, is released after its single use.
          zzc = null;
        }
      }
    }
    return result;
  }
}
