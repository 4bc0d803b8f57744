// Stand-in for firebase-components' events EventHandler: receives a published event.
package com.google.firebase.events;

public interface EventHandler<T> {
	void handle(Event<T> event);
}
