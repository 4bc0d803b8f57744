/*
 * Routes events to subscribed handlers by their exact event class, running each handler on the
 * executor it subscribed with. Until zza() is called, published events are only queued; zza() then
 * replays them in arrival order and switches to immediate delivery. Subscriptions live in a map
 * from event class to a concurrent handler-to-executor map, guarded by this object's lock.
 * Handlers run outside the lock, through zzi runnables.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {

  /**
   * Event class to its handlers, each mapped to the executor it runs on.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza =
      new HashMap<>();

  /**
   * Pending events before zza() runs; null means delivery is live.
   */
  @GuardedBy("this")
  private Queue<Event<?>> zzb = new ArrayDeque<>();

  private final Executor zzc;

  zzh(Executor executor) {
    this.zzc = executor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }

    // The lookup takes the lock only briefly, so handlers are dispatched without holding it. Only
    // handlers for the event's exact type are found, not those registered for supertypes.
    for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
      entry.getValue().execute(zzi.zza(entry, event));
    }
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(
      Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> lookupResult =
        zza.get(event.getType());
    if (lookupResult == null) {
      return Collections.emptySet();
    }
    // Returns the live entry set of a concurrent map, so iteration stays valid if handlers are
    // added or removed during dispatch.
    return lookupResult.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!zza.containsKey(type)) {
      zza.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // Subscribing the same handler again replaces its executor rather than adding a second entry.
    zza.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Falls back to the executor given to the constructor.
    subscribe(type, zzc, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!zza.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = zza.get(type);
    handlers.remove(handler);
    // Empty handler maps are dropped so that containsKey reflects only types with live
    // subscribers.
    if (handlers.isEmpty()) {
      zza.remove(type);
    }
  }

  /**
   * One-shot switch: it swaps the queue out under the lock and replays it. Each replayed publish
   * call sees zzb as null and dispatches directly.
   */
  final void zza() {
    Queue<Event<?>> pending = null;
    synchronized (this) {
      if (zzb != null) {
        pending = zzb;
        zzb = null;
      }
    }
    if (pending != null) {
      for (Event<?> event : pending) {
        publish(event);
      }
    }
  }
}
