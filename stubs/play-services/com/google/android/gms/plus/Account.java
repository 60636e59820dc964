// Stand-in for Google Play services' Account, with only the members the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

	Account() {
	}

	public String getAccountName(GoogleApiClient client) {
		return Plus.accountName;
	}

	/** Forgets the chosen account, so the next connect asks for sign-in again. */
	public void clearDefaultAccount(GoogleApiClient client) {
		Plus.setSignedInAccount(null, null, null);
	}
}
