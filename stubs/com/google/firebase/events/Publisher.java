// Stand-in for firebase-components' events Publisher: delivers an event to its subscribers.
package com.google.firebase.events;

public interface Publisher {
	void publish(Event<?> event);
}
