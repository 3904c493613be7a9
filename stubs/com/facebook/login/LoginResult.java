package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's sign-in result; the stand-in LoginManager never makes one.
 */
public class LoginResult {
}
