// Stand-in for Google Play services' People, with only the members the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/** People of the account set by Plus.setSignedInAccount. */
public final class People {

	public interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}

	People() {
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return Plus.currentPerson;
	}

	/** All visible people in one page, in the order they were set. */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
		return load(client);
	}

	/** No app-usage data exists here, so every visible person counts as connected. */
	public PendingResult<LoadPeopleResult> loadConnected(GoogleApiClient client) {
		return load(client);
	}

	private PendingResult<LoadPeopleResult> load(GoogleApiClient client) {
		final PersonBuffer buffer = new PersonBuffer(Plus.visiblePeople);
		return new PendingResult<LoadPeopleResult>(client, new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return new Status(CommonStatusCodes.SUCCESS);
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return buffer;
			}
		});
	}
}
