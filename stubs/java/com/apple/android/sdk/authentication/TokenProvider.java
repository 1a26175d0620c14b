// Stand-in for Apple MusicKit's TokenProvider (vendor AAR, not served): where an app keeps its tokens.
package com.apple.android.sdk.authentication;

public interface TokenProvider {
    String getDeveloperToken();

    String getUserToken();
}
