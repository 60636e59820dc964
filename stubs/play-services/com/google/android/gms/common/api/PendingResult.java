// Stand-in for Google Play services' PendingResult, with only the members the app calls.
package com.google.android.gms.common.api;

/** A call's result, handed to the callback on the main thread once (and only while) its client is connected. */
public class PendingResult<R extends Result> {
	private final GoogleApiClient client;
	private final R result;

	public PendingResult(GoogleApiClient client, R result) {
		this.client = client;
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		client.enqueue(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
