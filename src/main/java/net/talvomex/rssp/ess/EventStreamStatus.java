/*
 * Wraps one JDOM element that EventStream stores per component ID as status; getContent returns
 * it.
 */
package net.talvomex.rssp.ess;

import java.io.Serializable;

import org.jdom.Element;

public class EventStreamStatus implements Serializable {
  private org.jdom.Element theElement = null;
  
  public EventStreamStatus(org.jdom.Element theElem) {
    theElement = theElem;
  }
   
  public org.jdom.Element getContent() {
    return theElement;
  }
}
