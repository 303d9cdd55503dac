/*
 * A mutable holder for one UserAuthentication, null until setAuth is called.
 */
package net.talvomex.rssp.security;

public class UserAuthenticationWrapper {
  private UserAuthentication userAuth;

  public UserAuthenticationWrapper() {
  }

  public void setAuth(UserAuthentication userAuth) {
    this.userAuth = userAuth;
  }

  public UserAuthentication getAuth() {
    return userAuth;
  }
}
