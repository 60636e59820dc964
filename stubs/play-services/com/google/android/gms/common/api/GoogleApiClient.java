// Stand-in for Google Play services' GoogleApiClient, with only the members the app calls.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects on the main looper: location needs nothing, Plus needs a signed-in account
 * (Plus.setSignedInAccount); without one the failure carries an account-picker PendingIntent.
 * Calls made through the client wait in a queue and run only while it is connected.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return addApi(api);
		}

		/** Every scope is granted together with the sign-in. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	private final Context context;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> queued = new ArrayList<Runnable>();
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		apis = builder.apis;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	private final Runnable connectTask = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			if (apis.contains(Plus.API) && Plus.PeopleApi.getCurrentPerson(GoogleApiClient.this) == null) {
				PendingIntent pickAccount = PendingIntent.getActivity(context, 0,
						new Intent(ACTION_CHOOSE_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
				ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, pickAccount);
				for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners))
					listener.onConnectionFailed(result);
				return;
			}
			connected = true;
			for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
				callback.onConnected(null);
			runQueued.run();
		}
	};

	private final Runnable runQueued = new Runnable() {
		@Override
		public void run() {
			while (connected && !queued.isEmpty())
				queued.remove(0).run();
		}
	};

	public Context getContext() {
		return context;
	}

	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		handler.post(connectTask);
	}

	/** Drops the queued calls; a connection still under way is abandoned. */
	public void disconnect() {
		handler.removeCallbacks(connectTask);
		connecting = false;
		connected = false;
		queued.clear();
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	void enqueue(Runnable call) {
		queued.add(call);
		if (connected)
			handler.post(runQueued);
	}
}
