// Stand-in for Google Play services' Api, with only the members the app calls.
package com.google.android.gms.common.api;

/** Names one service a GoogleApiClient is built with; compared by identity. */
public final class Api {
}
