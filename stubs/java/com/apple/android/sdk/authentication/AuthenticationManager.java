// Stand-in for Apple MusicKit's AuthenticationManager (vendor AAR, not served). There is no Apple
// Music app here: the sign-in intent carries the request to whoever answers it, and the token
// comes only from the result: one carrying EXTRA_MUSIC_USER_TOKEN (a test playing the sign-in
// screen) succeeds; else it is an error: USER_CANCELLED without a result, else the one that
// EXTRA_ERROR names, else UNKNOWN.
package com.apple.android.sdk.authentication;

import android.content.Context;
import android.content.Intent;

public final class AuthenticationManager {
    public static final String ACTION_SIGN_IN = "com.apple.android.sdk.authentication.SIGN_IN";
    public static final String EXTRA_DEVELOPER_TOKEN = "developer_token";
    public static final String EXTRA_START_SCREEN_MESSAGE = "start_screen_message";
    public static final String EXTRA_HIDE_START_SCREEN = "hide_start_screen";
    public static final String EXTRA_MUSIC_USER_TOKEN = "music_user_token";
    public static final String EXTRA_ERROR = "error";

    AuthenticationManager(Context context) {}

    public IntentBuilder createIntentBuilder(String developerToken) { return new IntentBuilder(developerToken); }

    public TokenResult handleTokenResult(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_MUSIC_USER_TOKEN);
        if (token != null && !token.isEmpty()) return new TokenResult(token, null);
        if (data == null) return new TokenResult(null, TokenError.USER_CANCELLED);
        TokenError reason = TokenError.UNKNOWN;
        for (TokenError e : TokenError.values()) if (e.name().equals(data.getStringExtra(EXTRA_ERROR))) reason = e;
        return new TokenResult(null, reason);
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_SIGN_IN);

        IntentBuilder(String developerToken) { intent.putExtra(EXTRA_DEVELOPER_TOKEN, developerToken); }

        public IntentBuilder setStartScreenMessage(String message) {
            intent.putExtra(EXTRA_START_SCREEN_MESSAGE, message);
            return this;
        }

        public IntentBuilder setHideStartScreen(boolean hide) {
            intent.putExtra(EXTRA_HIDE_START_SCREEN, hide);
            return this;
        }

        public Intent build() { return intent; }
    }
}
