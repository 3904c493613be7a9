package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in callback (Facebook sign-in is not available here).
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
