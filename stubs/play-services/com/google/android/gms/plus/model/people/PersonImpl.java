// Stand-in for Google Play services' Person data, with only the members the app calls.
package com.google.android.gms.plus.model.people;

/**
 * A person with an id, a name, a picture URL (like ".../photo.jpg?sz=50"), a profile URL and a
 * current location; any of the last three may be null. The profile fields the app only logs are unset.
 */
public class PersonImpl implements Person {
	private final String id;
	private final String displayName;
	private final String imageUrl;
	private final String url;
	private final String currentLocation;

	public PersonImpl(String id, String displayName, String imageUrl, String url, String currentLocation) {
		this.id = id;
		this.displayName = displayName;
		this.imageUrl = imageUrl;
		this.url = url;
		this.currentLocation = currentLocation;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getAboutMe() {
		return null;
	}

	@Override
	public String getBirthday() {
		return null;
	}

	@Override
	public String getNickname() {
		return null;
	}

	@Override
	public String getCurrentLocation() {
		return currentLocation;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int getPlusOneCount() {
		return 0;
	}

	@Override
	public int getCircledByCount() {
		return 0;
	}

	@Override
	public Image getImage() {
		if (imageUrl == null)
			return null;
		return new Image() {
			@Override
			public String getUrl() {
				return imageUrl;
			}
		};
	}
}
