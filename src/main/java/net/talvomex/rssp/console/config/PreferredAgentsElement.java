/*
 * Keeps at most one preferred agent per role id and converts that set to and from a
 * preferredAgents XML element. load reads each agent child through XPath into the role-keyed map.
 * Callers then query or change the map with SensorInfo objects, and store writes every entry back
 * as an agent element with ip, hostname and roleid attributes.
 */
package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class PreferredAgentsElement implements ConfigElement {
  public static final String PREFERRED_AGENTS = "preferredAgents";
  public static final String AGENT = "agent";
  public static final String ROLE_ID = "roleid";
  public static final String HOSTNAME = "hostname";
  public static final String IP = "ip";

  /**
   * Keyed by role id; putting a second agent for a role replaces the first.
   */
  HashMap<Integer, PreferredAgent> prefrenceMap = new HashMap<Integer, PreferredAgent>();


  /**
   * Entries are added to whatever the map already holds; an XPath failure is rethrown unchecked as
   * IllegalStateException.
   */
  public ConfigElement load( Element element ) {
    try {
      List<Element> preferredElements = XPath.selectNodes( element, AGENT );
      generatePrefrenceMap( preferredElements );
    } catch( JDOMException e ) {
      throw new IllegalStateException( e );
    }
    return this;
  }

  public Element store() {
    Element preferredAgents = new Element( PREFERRED_AGENTS );
    Collection c = createPreferredAgentElements();
    preferredAgents.setContent( c );
    return preferredAgents;
  }

  public String getKey() {
    return "/iss/console/preferredAgents";
  }


  /**
   * True only when the stored agent for the sensor's role equals one built from the sensor,
   * meaning the same ip and, where both are known, the same hostname.
   */
  public boolean isPreferred( SensorInfo sensorInfo ) {
    PreferredAgent preferredAgent = prefrenceMap.get( sensorInfo.getRoleId().intValue() );
    if( preferredAgent != null && preferredAgent.equals( new PreferredAgent( sensorInfo ) ) ) {
      return true;
    }
    return false;
  }


  public void put( SensorInfo sensorInfo ) {
    prefrenceMap.put( sensorInfo.getRoleId(), new PreferredAgent( sensorInfo ) );
  }

  public void remove( SensorInfo sensorInfo ) {
    prefrenceMap.remove( sensorInfo.getRoleId() );
  }


  public PreferredAgent getPreferredAgentForRole( int roleid ) {
    return prefrenceMap.get( roleid );
  }

  private void generatePrefrenceMap( List<Element> preferredElements ) throws JDOMException {
    List<PreferredAgent> preferredAgents = new ArrayList<PreferredAgent>();
    Iterator i = preferredElements.iterator();
    while( i.hasNext() ) {
      PreferredAgent preferredAgent = parsePreferredAgent( ( Element ) i.next() );
      prefrenceMap.put( preferredAgent.getRoleAsInteger(), preferredAgent );
    }
  }

  private PreferredAgent parsePreferredAgent( Element element ) throws JDOMException {

    // The ip, hostname and roleid attributes must all be present; a roleid that is not a number
    // becomes role 0 instead of failing.
    String ip = ( ( Attribute ) XPath.selectSingleNode( element, "@" + IP ) ).getValue();
    String hostname = ( ( Attribute ) XPath.selectSingleNode( element, "@" + HOSTNAME ) ).getValue();
    int role = 0;
    try {
      role = Integer.parseInt( ( ( Attribute ) XPath.selectSingleNode( element, "@" + ROLE_ID ) ).getValue() );
    } catch( NumberFormatException ignored ) {
    }

    return new PreferredAgent( role, ip, hostname );
  }


  /**
   * Output order follows HashMap iteration, so agents are not written in role order.
   */
  private Collection createPreferredAgentElements() {
    ArrayList outputList = new ArrayList();
    Iterator i = prefrenceMap.entrySet().iterator();
    PreferredAgent preferred;
    while( i.hasNext() ) {
      preferred = ( PreferredAgent ) ( ( Map.Entry ) i.next() ).getValue();
      outputList.add( createPreferredElement( preferred ) );
    }
    return outputList;
  }


  private Element createPreferredElement( PreferredAgent preferred ) {
    Element preferredElement = new Element( AGENT );
    // Concatenation with an empty string turns each value into text, so a null hostname is written
    // as the text null.
    preferredElement.setAttribute( IP, "" + preferred.getIp() );
    preferredElement.setAttribute( HOSTNAME, "" + preferred.getHostname() );
    preferredElement.setAttribute( ROLE_ID, "" + preferred.getRole() );

    return preferredElement;
  }
}
