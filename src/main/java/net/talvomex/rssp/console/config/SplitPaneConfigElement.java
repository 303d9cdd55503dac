/*
 * Captures a JSplitPane's divider location so it can be saved to and restored from a splitpane XML
 * element under the key given at construction. The constructor reads the pane's current location
 * as the default, and load may replace it from the stored attribute. store writes the value back,
 * and applySettings moves a pane's divider to it. main opens a small window for trying values by
 * hand.
 */
package net.talvomex.rssp.console.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import net.talvomex.gui.JOptionPaneMultiLine;

import org.jdom.Element;

public class SplitPaneConfigElement implements ConfigElement {

  private String configKeyXpath;
  /**
   * Set from the pane in the constructor, so store and applySettings have a value even when load
   * finds nothing.
   */
  public Integer dividerLocation;

  public SplitPaneConfigElement( JSplitPane splitPane, String configKeyXpath ) {
    this.configKeyXpath = configKeyXpath;
    parseWindowDimensions( splitPane );
  }

  private void parseWindowDimensions( JSplitPane splitPane ) {
    dividerLocation = new Integer( splitPane.getDividerLocation() );
  }

  /**
   * Assign values from config to appropriate member variables.
   *
   * @param element xml.
   */
  public ConfigElement load(Element element) {
    // A null element, or a missing or non-numeric attribute, leaves the location captured from the
    // pane; Integer.parseInt throws NumberFormatException for both missing and malformed text.
    if ( element != null ) {
      try {
        dividerLocation = Integer.parseInt(element.getAttributeValue("dividerLocation") );
      } catch (NumberFormatException e) {
        // default
      }
    }
    return this;
  }

  public Element store() {
    Element element = new Element( "splitpane" );
    // Written as decimal text, so 250 becomes dividerLocation="250", the form that load parses
    // back.
    element.setAttribute( "dividerLocation", Integer.toString( dividerLocation.intValue() ) );
    return element;
  }

  public String getKey() {
    return configKeyXpath;
  }

  public void applySettings( JSplitPane splitPane ) {
    splitPane.setDividerLocation( dividerLocation.intValue() );
  }

  ///////////////////////////////////////////////////
  // Test Main.
  ////////////////////////////////////////////////////
  public static void main( String[] args ) {
    // non-looking good test.
    JFrame frame = new JFrame( "Test SplitPane" );
    frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    // The vertical splitter sits inside the right side of the horizontal one, so each button
    // targets a different orientation.
    final JSplitPane vsplitter = createSplitter( JSplitPane.VERTICAL_SPLIT, new JLabel( "Top" ), new JLabel( "Bottom" ) );
    final JSplitPane hsplitter = createSplitter( JSplitPane.HORIZONTAL_SPLIT, new JLabel( "Left" ), vsplitter );
    JPanel buttonBox = new JPanel();
    buttonBox.add( new JButton( new AbstractAction( "Apply Vertically" ) {
      public void actionPerformed( ActionEvent e ) {
        applyToSplitter( vsplitter );
      }
    } ) );
    buttonBox.add( new JButton( new AbstractAction( "Apply Horizontally" ) {
      public void actionPerformed( ActionEvent e ) {
        applyToSplitter( hsplitter );
      }
    } ) );
    frame.setLayout( new BorderLayout() );
    frame.setPreferredSize( new Dimension( 800, 600 ) );
    frame.add( buttonBox, BorderLayout.NORTH );
    frame.add( hsplitter, BorderLayout.CENTER );
    frame.pack();
    frame.setVisible( true );
  }

  /**
   * Wraps each component in its own panel before placing it in the left and right slots; for a
   * vertical split those slots are top and bottom.
   */
  private static JSplitPane createSplitter( int orientation, JComponent leftComp, JComponent rightComp ) {
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    panel1.add( leftComp );
    panel2.add( rightComp );
    JSplitPane splitter = new JSplitPane( orientation );
    splitter.setLeftComponent( panel1 );
    splitter.setRightComponent( panel2 );
    return splitter;
  }

  private static void applyToSplitter( JSplitPane vsplitter ) {
    String value = JOptionPaneMultiLine.showInputDialog( "Size" );
    // A null dialog result changes nothing; text that is not an integer makes parseInt throw.
    if ( value != null ) {
      SplitPaneConfigElement element = new SplitPaneConfigElement( vsplitter, "" );
      element.dividerLocation = Integer.parseInt( value );
      element.applySettings( vsplitter );
    }
  }
}
