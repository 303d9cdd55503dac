/*
 * Loads firewall rules from the XML file named by the first argument into a read-only
 * EntityTableModel and shows them in a JTable inside a window. createTableModel parses the
 * document and turns each rule element into an ExampleRule row. Each ExampleRule reads its fields
 * once, when it is built, and answers getValue by column index. The model then reads cells from it
 * through getValue. Columns 1 to 5 are drawn by ListTableCellRenderer, so the per-rule lists of
 * sources, destinations and ports appear in single cells.
 */
package net.talvomex.gui.table;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * An example showing firewall rules read from an XML file in a table,
 * where the columns holding lists are displayed with a ListTableCellRenderer.
 * The file name is given as the first argument.
 */
public class ListCellRendererExample
{
  public static void main(String[] args) throws IOException, JDOMException
  {
    ArrayList columns = new ArrayList();
    columns.add("Enabled");
    columns.add("Source");
    columns.add("Source Port");
    columns.add("Destination");
    columns.add("Destination Port");
    columns.add("Action");
    
    // args[0] must hold the XML file path; with no argument the array access throws before any
    // window opens.
    EntityTableModel model = createTableModel(args[0], columns);
    JTable table = new JTable(model);
    
    // Column 0 keeps the table's default renderer, chosen from getColumnClass, which reports the
    // class of the first entity's value (Boolean here, Object when there are no rules).
    table.getColumnModel().getColumn(1).setCellRenderer(new ListTableCellRenderer());
    table.getColumnModel().getColumn(2).setCellRenderer(new ListTableCellRenderer());
    table.getColumnModel().getColumn(3).setCellRenderer(new ListTableCellRenderer());
    table.getColumnModel().getColumn(4).setCellRenderer(new ListTableCellRenderer());
    table.getColumnModel().getColumn(5).setCellRenderer(new ListTableCellRenderer());
    
    JFrame frame = new JFrame("Firewall Rule Example");
    
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setContentPane(new JScrollPane(table));
    
    frame.pack();
    frame.setVisible(true);
  }

  private static EntityTableModel createTableModel(String filename, ArrayList
      columns) throws IOException, JDOMException
  {
    // Passing false makes every column read-only, so the table never calls setValue on the
    // entities.
    EntityTableModel model = new EntityTableModel(columns, false);
    
    // Read file and load model from XML file.
    SAXBuilder saxBuilder = new SAXBuilder();
    // Do not resolve external entities
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document tableDoc = saxBuilder.build(new FileReader(filename));
   
    Element root = tableDoc.getRootElement();
    // Only direct children named rule are read; each becomes one row in document order, and each
    // add fires its own row-inserted event.
    List rules = root.getChildren("rule");
    
    Iterator i = rules.iterator();
    while (i.hasNext()) {
      Element ruleElem = (Element) i.next();
      model.add(new ExampleRule(ruleElem));
    }

    return model;
  }
  
  public static class ExampleRule implements TableEntity
  {
    private Boolean enabled;
    private List source;
    private List destination;
    private List sourcePorts;
    private List destinationPorts;
    private String action;
           
    public ExampleRule(Element ruleElem)
    {
      // The enabled and action children must exist, or getChild returns null and the constructor
      // throws; Boolean.valueOf gives true only for "true" in any case, so "yes" becomes false.
      enabled = Boolean.valueOf(ruleElem.getChild("enabled").getTextTrim());
      action = ruleElem.getChild("action").getTextTrim();
      
      source = createList("source", ruleElem);
      sourcePorts = createList("source-port", ruleElem);
      destination = createList("destination", ruleElem);
      destinationPorts = createList("destination-port", ruleElem);
    }
    
    /**
     * Collects the trimmed text of each direct child with the given tag, in order; a rule without
     * such children gets an empty list, not null.
     */
    private List createList(String tag, Element ruleElem) 
    {
      List elements = ruleElem.getChildren(tag);
      List list = new ArrayList(elements.size());

      Iterator i = elements.iterator();
      while (i.hasNext()) {
        Element element = (Element) i.next();
        list.add(element.getTextTrim());
      }
      return list;
    }
    
    public Object getValue(int column)
    {
      // Case numbers must follow the header order built in main, e.g. column 2 "Source Port"
      // returns sourcePorts.
      switch (column) {
      case 0: return this.enabled;
      case 1: return this.source;
      case 2: return this.sourcePorts;
      case 3: return this.destination;
      case 4: return this.destinationPorts;
      case 5: return this.action;
      default: return "";
      }
    }

    public void setValue(int index, Object value)
    {
    }

    public int getColumnCount()
    {
      return 6;
    }
  }
  
  

}
