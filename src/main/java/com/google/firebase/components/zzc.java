/*
 * A ComponentFactory holding one value; create ignores the container and hands that value to a
 * static Component method.
 */
package com.google.firebase.components;

final class zzc implements ComponentFactory {
  private final Object zza;

  private zzc(Object zza) {
    this.zza = zza;
  }

  public static ComponentFactory zza(Object value) {
    return new zzc(value);
  }

  @Override
  public Object create(ComponentContainer componentContainer) {
    return Component.access$24900(zza);
  }
}
