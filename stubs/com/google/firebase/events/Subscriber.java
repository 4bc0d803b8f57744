// Stand-in for firebase-components' events Subscriber: registers handlers for an event type.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
	<T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

	<T> void subscribe(Class<T> type, EventHandler<? super T> handler);

	<T> void unsubscribe(Class<T> type, EventHandler<? super T> handler);
}
