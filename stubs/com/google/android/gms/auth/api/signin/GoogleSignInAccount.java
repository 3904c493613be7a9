package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account; the stand-in client never makes one.
 */
public class GoogleSignInAccount {
}
