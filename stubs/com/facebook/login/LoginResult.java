// Stand-in for the Facebook SDK (a sign-in service, not served): the caller reads nothing of it.
package com.facebook.login;

public class LoginResult {}
