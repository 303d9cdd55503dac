/*
 * Wraps one JDOM element that EventStream keeps as its configuration; getContent returns the same
 * element.
 */
package net.talvomex.rssp.ess;

import java.io.Serializable;

import org.jdom.Element;

public class EventStreamConfig implements Serializable{
  private org.jdom.Element theElement = null;
  
  public EventStreamConfig(org.jdom.Element theElem){
    theElement = theElem;
  }
   
  public org.jdom.Element getContent() {
    return theElement;
  }
}
