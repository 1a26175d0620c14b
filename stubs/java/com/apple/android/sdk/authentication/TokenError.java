// Stand-in for Apple MusicKit's TokenError (vendor AAR, not served): why no user token came back.
package com.apple.android.sdk.authentication;

public enum TokenError { USER_CANCELLED, NO_SUBSCRIPTION, UNKNOWN }
