package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's options; only the default set is used.
 */
public class GoogleSignInOptions {

    /**
     * Holds no settings, unlike the real default options.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
