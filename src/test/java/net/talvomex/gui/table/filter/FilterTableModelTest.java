package net.talvomex.gui.table.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.table.DefaultTableModel;

import net.talvomex.util.IpComposite;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpConversion;

import org.jdom.Element;
import org.junit.Before;
import org.junit.Test;

public class FilterTableModelTest
{
  private DefaultTableModel data;

  private FilterModel filters;

  private FilterTableModel table;

  private MultiChoiceFilterUI status;

  private RegularExpressionFilterUI name;

  private IPAddressFilterUI address;

  private static Object[] row(String status, String name, String ip)
  {
    return new Object[] {status, name, IpConversion.toIpNbr(ip)};
  }

  @Before
  public void setUp() throws Exception
  {
    data = new DefaultTableModel(new Object[] {"status", "name", "ip"}, 0);
    data.addRow(row("Online", "web01", "10.0.0.1"));
    data.addRow(row("Offline", "web02", "10.0.0.2"));
    data.addRow(row("Online", "db01", "10.0.0.3"));
    data.addRow(row("Unknown", "Web03", "192.168.0.1"));
    data.addRow(row("Online", "WEB04", "10.1.0.4"));
    filters = new FilterModel();
    table = new FilterTableModel(filters, data);
    status = new MultiChoiceFilterUI("status", "Status");
    status.setChoices(Arrays.asList("Online", "Offline", "Unknown"));
    name = new RegularExpressionFilterUI("name", "Name");
    address = new IPAddressFilterUI("ip", "Address");
    table.addFilterUI(0, status);
    table.addFilterUI(1, name);
    table.addFilterUI(2, address);
  }

  private String names()
  {
    StringBuffer buf = new StringBuffer();
    for (int r = 0; r < table.getRowCount(); r++)
    {
      buf.append(table.getValueAt(r, 1)).append(' ');
    }
    return buf.toString().trim();
  }

  private void setFilters() throws Exception
  {
    status.getModel().setSelected(Arrays.asList("Online", "Unknown"));
    name.setFilter(new RegularExpressionFilterUI.RegularExpressionFilter("name", "^web"));
    IpComposite net = (IpComposite) IpComponentFactory.newInstance().parse("10.0.0.0/8");
    address.setFilter(new DefaultIPAddressFilter("ip", net));
    filters.saveFilterUI();
    table.filter();
  }

  @Test
  public void rowShowsOnlyWhenEveryColumnFilterPassesIt() throws Exception
  {
    assertEquals("web01 web02 db01 Web03 WEB04", names());
    setFilters();
    assertEquals("web01 WEB04", names());
    assertEquals(4, table.getModelIndex(1));
    assertEquals(-1, table.getVisibleIndex(2));
    assertEquals(-1, table.getModelIndex(2));
    data.addRow(row("Unknown", "web05", "10.9.9.9"));
    assertEquals("web01 WEB04 web05", names());
    data.removeRow(0);
    assertEquals("WEB04 web05", names());
    filters.clear();
    table.filter();
    assertEquals(5, table.getRowCount());
  }

  @Test
  public void deletingAHiddenRowKeepsTheVisibleRowsAfterIt() throws Exception
  {
    setFilters();
    assertEquals("web01 WEB04", names());
    data.removeRow(3);
    assertEquals("web01 WEB04", names());
  }

  @Test
  public void savedFiltersRestoreTheSameRows() throws Exception
  {
    setFilters();
    Element saved = filters.getState().toElement();
    filters.clear();
    status.setFilter(null);
    name.setFilter(null);
    address.setFilter(null);
    filters.restoreState(new FilterViewState(filters, saved));
    table.filter();
    assertEquals("web01 WEB04", names());
    filters.loadFilterUI();
    assertEquals("Online, Unknown", status.longHandNotation(status.getFilter()));
    assertEquals("10.0.0.0-10.255.255.255", address.longHandNotation(address.getFilter()));
  }
}
