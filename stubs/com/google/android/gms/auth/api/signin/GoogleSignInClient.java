package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's client: every sign-in answers that it was not completed.
 */
public class GoogleSignInClient {

    /**
     * Always fails, unlike the real silentSignIn, which can return a cached account.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(null, new Exception("Google sign-in was not completed."));
    }
}
