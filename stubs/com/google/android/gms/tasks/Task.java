// Stand-in for Play services' tasks Task: the result of an asynchronous call, with the members
// the app uses.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

	/** The listener runs on the main looper once the task has finished. */
	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	public abstract boolean isSuccessful();

	/** The failure, or null when the task succeeded. */
	public abstract Exception getException();

	public abstract TResult getResult();
}
