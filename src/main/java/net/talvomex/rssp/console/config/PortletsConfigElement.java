/*
 * Keeps the ordered list of selected summary portlet names and converts it to and from a portlets
 * XML element. load reads the selected children and appends their names sorted by ordinal. store
 * writes the current list back with ordinals 0, 1, 2 and so on, so a stored element loads back in
 * the same order.
 */
package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Element containing the selected summary portlets and their order.
 */
public class PortletsConfigElement implements ConfigElement {
  private static final String PORTLETS = "portlets";
  private static final String AVAILABLE = "available";
  private static final String SELECTED = "selected";
  private static final String NAME = "name";
  private static final String ORDINAL = "ordinal";
  public static final String CLASS = "class";
  Map availablePortlets = new HashMap();
  List selectedPortletNames = new ArrayList(); // of portlet name strings

  Element element;

  public String getKey() {
    return "/iss/console/summary/portlets";
  }


  public PortletsConfigElement() {
  }

  /**
   * Returns a copy, so callers cannot reorder the stored selection through it.
   */
  public List getSelectedPortletNames() {
    return new ArrayList( selectedPortletNames );
  }

  /**
   * Replaces the whole selection with the iterator's items, kept in iteration order.
   */
  public void setSelectedPortletNames( Iterator selectedPortletIt ) {
    selectedPortletNames.clear();
    while( selectedPortletIt.hasNext() ) {
      selectedPortletNames.add( selectedPortletIt.next() );
    }
  }


  public ConfigElement load( Element element ) {
    this.element = element;
    if( element != null ) {
      parseSelectedPortlets( element );
    }
    return this;
  }


  private void parseSelectedPortlets( Element element ) {
    // Each selected child needs a numeric ordinal attribute, otherwise new Integer throws
    // NumberFormatException; when an ordinal repeats, the later child's name is kept.
    Map ordinalMap = new HashMap();
    List children = element.getChildren( SELECTED );
    for( int i = 0; i < children.size(); i++ ) {
      Element child = (Element) children.get( i );
      String name = child.getAttributeValue( NAME );
      ordinalMap.put( new Integer( child.getAttributeValue( ORDINAL ) ), name );
    }
    // Counts upward from 0 and removes each ordinal until the map is empty, which emits names in
    // ordinal order and skips gaps: ordinals 2, 0 and 5 yield the names at 0, 2, then 5.
    int i = 0;
    while( !ordinalMap.isEmpty() ) {
      Object name = ordinalMap.remove( new Integer( i ) );
      if( name != null ) {
        selectedPortletNames.add( name );
      }
      i++;
    }
  }


  public Element store() {
    Element portlets = new Element( PORTLETS );
    Collection c = createSelectedElements();
    portlets.setContent( c );
    return portlets;
  }


  private Collection createSelectedElements() {
    List selectedElements = new ArrayList( selectedPortletNames.size() );
    Iterator it = selectedPortletNames.iterator();
    int i = 0;
    while( it.hasNext() ) {
      String portletName = (String) it.next();
      Element selectedElement = new Element( SELECTED );
      selectedElement.setAttribute( NAME, portletName );
      selectedElement.setAttribute( ORDINAL, Integer.toString( i ) );
      selectedElements.add( selectedElement );
      i++;
    }
    return selectedElements;
  }
}
