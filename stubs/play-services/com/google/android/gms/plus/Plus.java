// Stand-in for Google Play services' Plus, with only the members the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	// The account signed in on the device; none until a test sets one.
	static Person currentPerson;
	static String accountName;
	static List<Person> visiblePeople = new ArrayList<Person>();

	private Plus() {
	}

	/**
	 * Test hook: signs an account in on the device (person, account e-mail, the people it can see).
	 * A null person signs out.
	 */
	public static void setSignedInAccount(Person person, String email, List<Person> visible) {
		currentPerson = person;
		accountName = person == null ? null : email;
		visiblePeople = person == null || visible == null ? new ArrayList<Person>() : new ArrayList<Person>(visible);
	}

	public static final class PlusOptions {

		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
