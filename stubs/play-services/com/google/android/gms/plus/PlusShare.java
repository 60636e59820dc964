// Stand-in for Google Play services' PlusShare, with only the members the app calls.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;

import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonImpl;

import java.util.ArrayList;
import java.util.List;

public final class PlusShare {
	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	public static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";
	public static final String EXTRA_RECIPIENT_NAMES = "com.google.android.apps.plus.RECIPIENT_DISPLAY_NAMES";

	private PlusShare() {
	}

	public static Person createPerson(String id, String displayName) {
		return new PersonImpl(id, displayName, null, null, null);
	}

	/** Builds a send intent (text/plain unless a type is set). */
	public static class Builder {
		private final ShareCompat.IntentBuilder share;
		private Uri contentUrl;
		private List<Person> recipients;

		public Builder(Activity activity) {
			share = ShareCompat.IntentBuilder.from(activity).setType("text/plain");
		}

		public Builder setText(CharSequence text) {
			share.setText(text);
			return this;
		}

		public Builder setType(String mimeType) {
			share.setType(mimeType);
			return this;
		}

		public Builder addStream(Uri streamUri) {
			share.addStream(streamUri);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public Builder setRecipients(List<Person> recipientList) {
			recipients = recipientList;
			return this;
		}

		public Intent getIntent() {
			Intent intent = share.getIntent();
			if (contentUrl != null)
				intent.putExtra(EXTRA_CONTENT_URL, contentUrl.toString());
			if (recipients != null) {
				ArrayList<String> ids = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				for (Person person : recipients) {
					ids.add(person.getId());
					names.add(person.getDisplayName());
				}
				intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
				intent.putStringArrayListExtra(EXTRA_RECIPIENT_NAMES, names);
			}
			return intent;
		}
	}
}
