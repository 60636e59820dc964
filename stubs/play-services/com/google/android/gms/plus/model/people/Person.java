// Stand-in for Google Play services' Person, with only the members the app calls.
package com.google.android.gms.plus.model.people;

/** Tests build one with PersonImpl. */
public interface Person {

	interface Image {
		String getUrl();
	}

	String getId();

	String getDisplayName();

	String getAboutMe();

	String getBirthday();

	String getNickname();

	String getCurrentLocation();

	String getUrl();

	int getPlusOneCount();

	int getCircledByCount();

	Image getImage();
}
