// Stand-in for Play services' tasks OnCompleteListener: called once a Task has finished.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
