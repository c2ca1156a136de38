// Stand-in for the Facebook SDK's login result. The stand-in login never succeeds, so none is made.
package com.facebook.login;

public class LoginResult {

    private LoginResult() {}
}
