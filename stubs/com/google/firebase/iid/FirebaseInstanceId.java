// Stand-in for firebase-iid's FirebaseInstanceId: hands out this installation's push token.
//
// The token is made once, from random bytes, and kept in the app's private SharedPreferences
// ("FirebaseInstanceId"), so every later call returns the same one until the app data is cleared.
// No server is asked; but as the real one, it cannot make the first token while the device has no
// network (ConnectivityManager's active network): the task then fails with SERVICE_NOT_AVAILABLE.
// The application Context comes from android.app.ActivityThread's currentApplication(), read by
// reflection (it is hidden API); without an application, getInstance throws IllegalStateException,
// as the real one does when no FirebaseApp exists.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
	private static final String PREFS_NAME = "FirebaseInstanceId";
	private static final String KEY_ID = "id";
	private static final String KEY_TOKEN = "token";

	private static FirebaseInstanceId sInstance;

	private final Context mContext;

	private FirebaseInstanceId(Context context) {
		mContext = context;
	}

	/** One instance per application object. */
	public static synchronized FirebaseInstanceId getInstance() {
		Context app = currentApplication();
		if (app == null) {
			throw new IllegalStateException("FirebaseInstanceId: no application context");
		}
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new FirebaseInstanceId(app);
		}
		return sInstance;
	}

	/** A finished Task holding the stored id and token, made and stored on the first call. */
	public Task<InstanceIdResult> getInstanceId() {
		String id;
		String token;
		synchronized (FirebaseInstanceId.class) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_ID, null);
			token = prefs.getString(KEY_TOKEN, null);
			if (id == null || token == null) {
				NetworkInfo net = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (net == null || !net.isConnected())
					return new DoneTask<InstanceIdResult>(null, new IOException("SERVICE_NOT_AVAILABLE"));
				id = randomString(8);
				token = id + ":" + randomString(105);
				prefs.edit().putString(KEY_ID, id).putString(KEY_TOKEN, token).commit();
			}
		}
		return new DoneTask<InstanceIdResult>(new IdResult(id, token), null);
	}

	private static Context currentApplication() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			return (Context) activityThread.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	private static String randomString(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	private static final class IdResult implements InstanceIdResult {
		private final String id;
		private final String token;

		IdResult(String id, String token) {
			this.id = id;
			this.token = token;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getToken() {
			return token;
		}
	}

	/** A task that has already finished, with its result or its failure; listeners are posted to the main looper. */
	private static final class DoneTask<T> extends Task<T> {
		private final T result;
		private final Exception failure;

		DoneTask(T result, Exception failure) {
			this.result = result;
			this.failure = failure;
		}

		@Override
		public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
			final Task<T> task = this;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(task);
				}
			});
			return this;
		}

		@Override
		public boolean isSuccessful() {
			return failure == null;
		}

		@Override
		public Exception getException() {
			return failure;
		}

		@Override
		public T getResult() {
			return result;
		}
	}
}
