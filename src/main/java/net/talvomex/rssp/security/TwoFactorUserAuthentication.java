package net.talvomex.rssp.security;

import java.io.Serializable;
import java.util.Map;

/**
 * User Authentication class that makes use of our 2 Factor authentication extensions
 *
 */
public class TwoFactorUserAuthentication extends UserAuthentication {
int authConfigID;
Map<Integer, Serializable> fields;

//	fields should hold a user name (String) under key 0 and a password (char[]) under key 1
//  LoginDialog show() and getFields() produce such a map

  /**
   * Constructor requires a map of the required fields from the challenge request
   * @param authConfigID
   * @param fields
   */
  TwoFactorUserAuthentication(int authConfigID, Map<Integer, Serializable> fields ) {
    // A missing or mistyped user name falls back to an empty string and a missing password to an
    // empty array, so super never receives null for either.
    super(
      (String) ( fields.get(Integer.valueOf(0)) instanceof String ? fields.get(Integer.valueOf(0)) : "" ),
      ( (char[]) (fields.get(Integer.valueOf(1)) instanceof char[] ? fields.get(Integer.valueOf(1)) : new char[0]) ),
      null  );
      this.authConfigID = authConfigID;
      // The full map is kept so that fields beyond the user name and password stay available
      // through getFields.
      this.fields = fields;
    }

    public int getConfigID() {
      return authConfigID;
    }

    public Map<Integer, Serializable> getFields() {
      return fields;
    }

}
