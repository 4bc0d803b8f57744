/*
 * A ComponentFactory holding one value; create ignores the container and hands that value to a
 * static Component method.
 */
package com.google.firebase.components;

final class zzb implements ComponentFactory {
  private final Object zza;

  private zzb(Object zza) {
    this.zza = zza;
  }

  public static ComponentFactory zza(Object value) {
    return new zzb(value);
  }

  @Override
  public Object create(ComponentContainer componentContainer) {
    return Component.access$25000(zza);
  }
}
