// Stand-in for firebase-components' ComponentContainer: the container handed to a factory; the
// app's factories ignore it, so it has no members.
package com.google.firebase.components;

public interface ComponentContainer {
}
