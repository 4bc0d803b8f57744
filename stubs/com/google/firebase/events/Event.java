// Stand-in for firebase-components' events Event: a payload and the type it is published under.
package com.google.firebase.events;

public class Event<T> {
	private final Class<T> type;
	private final T payload;

	public Event(Class<T> type, T payload) {
		this.type = type;
		this.payload = payload;
	}

	public Class<T> getType() {
		return type;
	}

	public T getPayload() {
		return payload;
	}
}
