package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/**
 * Stand-in for Google Sign-In's entry point (Google sign-in is a sign-in service that is not
 * rebuilt here).
 */
public class GoogleSignIn {

    /**
     * Ignores both activity and options, where the real getClient uses them.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
