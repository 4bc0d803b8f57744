/*
 * A Runnable pairing one subscription entry with one event. run passes the event to the entry's
 * handler, so the executor that receives it decides the thread.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class zzi implements Runnable {
  private final Map.Entry zza;
  private final Event zzb;

  private zzi(Map.Entry entry, Event event) {
    this.zza = entry;
    this.zzb = event;
  }

  public static Runnable zza(Map.Entry entry, Event event) {
    return new zzi(entry, event);
  }

  @Override
  public void run() {
    ((EventHandler) zza.getKey()).handle(zzb);
  }
}
