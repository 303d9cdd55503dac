/*
 * A Principal named by the decimal text of a user's numeric id, so a user with id 42 gives the
 * name "42"; two instances are equal when those strings match.
 */
package net.talvomex.rssp.security;

import java.io.Serializable;
import java.security.Principal;

import net.talvomex.rssp.entity.dash.User;

public class UserIDPrincipal implements Principal, Serializable {
  String stringId;

  public UserIDPrincipal(User user) {
    // A null id throws NullPointerException.
    stringId = Integer.toString(user.getId().intValue());
  }

  public String getName() {
    return stringId;
  }

  public boolean equals(Object obj) {
      if ( ! (obj instanceof UserIDPrincipal) ) {
          return false;
      }

      return stringId.equals( ((UserIDPrincipal)obj).getName());
  }


  public String toString() {
      StringBuffer strbf = new StringBuffer("UserIDPrincipal: ");
      strbf.append( stringId );
      return strbf.toString();
  }


}
