// Stand-in for Google Play services' Result, with only the members the app calls.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
