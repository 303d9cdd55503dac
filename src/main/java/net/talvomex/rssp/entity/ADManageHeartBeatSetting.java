/*
 * Carries two integers chosen in the Active Directory heartbeat settings dialog, a site id and the
 * selected policy number, and prints both in toString. Both are 0 until set.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

//==============================================================================
/**
 * Utility class used to store user input from Active Directory heart beat setting Dialog.
 *
 */
public class ADManageHeartBeatSetting implements Serializable {

  //------------------------------------------------------------------------------

  public void setUserSelected(int userSelected) {
    this.userSelected = userSelected;
  }

  public void setSiteID(int siteID) {
    this.siteID = siteID;
  }

  //------------------------------------------------------------------------------
  public int getUserSelected() {
    return userSelected;
  }

  public int getSiteID() {
    return siteID;
  }

  //==============================================================================

  public String toString() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("Site ID =" + getSiteID());
    strBuf.append(", User Selected Policy =" + getUserSelected());
    // For site 3 and policy 1 this returns Site ID =3, User Selected Policy =1.
    return strBuf.toString();
  }


  //------------------------------------------------------------------------------
  private int userSelected;
  private int siteID;
}
