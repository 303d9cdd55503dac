/*
 * Edits the list of entries behind a host filter and turns it into a HostRegexFilter. Typed text
 * is trimmed and added to a list panel. When the filter is built, entries the IP factory can parse
 * become IP components, and strings that the address test in parse rejects become case-insensitive
 * regular expressions matched against host names. setFilter runs the other way, loading a filter's
 * components and pattern texts back into the list. getView must run first, since the other methods
 * use the panel and field it creates.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.gui.table.filter.AbstractFilterUI;
import net.talvomex.gui.table.filter.DefaultIPAddressFilterFactory;
import net.talvomex.gui.table.filter.Filter;
import net.talvomex.gui.table.filter.IPAddressFilterFactory;
import net.talvomex.gui.table.filter.MultiPanel;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;
import net.talvomex.util.StringUtil;

import org.jdom.Element;

/**
 * A user interface to create and update fields for host names, IP addresses or
 * agent names
 */
public class HostFilterUI extends AbstractFilterUI {
   /**
    * Created lazily by getView. It holds IpComponent objects restored by setFilter as well as raw
    * String entries typed by the user.
    */
   MultiPanel ipPanel;

   JTextField ipField;

   Action addAction;
   /**
    * Turns typed strings into IP components in getIpComponent; the two-argument constructor
    * supplies a DefaultIPAddressFilterFactory.
    */
   IPAddressFilterFactory filterFactory;

   public HostFilterUI(String name, String aDisplayName, IPAddressFilterFactory filterFactory) {
      super(name, aDisplayName);
      this.filterFactory = filterFactory;
   }
   
   public HostFilterUI(String name, String aDisplayName) {
      this(name, aDisplayName, new DefaultIPAddressFilterFactory());
   }

   public JComponent getView() {
      // The view is built on the first call and the same panel is returned afterwards.
      if (ipPanel == null) {

         addAction = new AbstractAction(
               I18n.getInstance().getString("AddButton")) {
                  public void actionPerformed(ActionEvent e) {
                     String iptext = ipField.getText();

                     // strip off leading and trailing spaces
                     iptext = iptext.trim();

                     // The field is cleared even when the text was blank, so whitespace-only input
                     // simply disappears.
                     ipField.setText(null);
                     // don't add zero length string
                     if (!iptext.equalsIgnoreCase("")) {					
                        ipPanel.getListModel().add(iptext);
                     }
                  }
               };

         // The action reads ipField only when it fires, so creating the field after the action is
         // enough.
         ipField = new JTextField();
         ipField.getActionMap().put("add", addAction);
         ipPanel = new MultiPanel(I18n.getInstance().getString("AssetFilterLabel"), ipField);
      }

      return ipPanel;
   }

   public boolean isFilterEnabled() {
      // Enabled as soon as the list holds one entry of either kind.
      return ipPanel.getListModel().size() > 0;
   }

   public Filter getFilter() {

      // getIpComponent and getDnsComponents each walk the same list, using different parsers to
      // pick their entries.
      return new HostRegexFilter(getName(), getIpComponent(), getDnsComponents());
   }

   public IpComposite getIpComponent() {
      IpComposite comp = new IpComposite();
      IpComponent ip;
      // Entries that already are IpComponents are copied in as they are. Strings go through the
      // factory, and a null result leaves that string out of the composite.
      for (Iterator i = ipPanel.getListModel().iterator(); i.hasNext();) {
         Object obj = i.next();
         if (obj instanceof IpComponent) {
            ip = (IpComponent)obj;
            comp.add(ip);
         }
         else if (obj instanceof String) {
            String iptext = (String)obj;
            IpComponent Ipcomp = null;
            Ipcomp = filterFactory.parse(iptext);
            if (Ipcomp != null) {
               comp.add(Ipcomp);
            }
         }
      }
      return comp;
   }
   
   /**
    * Reports whether text reads as an address. After a null/empty check and IPUtils.isValid, it
    * tries CIDR, then range, then single IP, stopping at the first non-null result. An
    * UnknownHostException from any parser counts as no match, so the method returns false instead
    * of throwing.
    */
   public boolean parse(String iptext) {
      IpComponentFactory factory = IpComponentFactory.newInstance();

      IpComponent comp = null;
      if (!StringUtil.isNullOrEmpty(iptext) && IPUtils.isValid(iptext)) {
         try {
            comp = factory.parseNetworkCidr(iptext);

            if (comp == null) {
               comp = factory.parseNetworkRange(iptext);
               if (comp == null) {
                  comp = factory.parseSingleIp(iptext);
               }
            }
         }
         catch (UnknownHostException e1) {
         }
      }
      if (comp != null) {
         return true;
      }
      else {
         return false;
      }
   }
   
	public ArrayList getDnsComponents() {
		ArrayList DnsBios = new ArrayList();
		
		// Only String entries are considered, so IpComponent entries restored by setFilter never
		// become patterns.
		for (Iterator i = ipPanel.getListModel().iterator(); i.hasNext();) {
			Object obj = i.next();
			if (obj instanceof String) {
				String dnsBiosText = (String)obj;
				// Strings that parse accepts are treated as addresses. Everything else is kept
				// verbatim as pattern text, which HostRegexFilter compiles as a regex.
				if (!parse(dnsBiosText)) {
					DnsBios.add(dnsBiosText);
				}
			}	
		}
		return DnsBios;	
	}

   /**
    * Clears the list and field first, so an earlier filter's entries never mix with the new one. A
    * null filter leaves the editor empty, and a non-null filter must be a HostRegexFilter or the
    * cast fails.
    */
   public void setFilter(Filter filter) {
      ipPanel.getListModel().clear();
      ipField.setText(null);
      
      if (filter != null) {
         HostRegexFilter f = (HostRegexFilter)filter;
         Iterator i = f.getIpComponent().iterator();
         while (i.hasNext()) {
            IpComponent ip = (IpComponent)i.next();
            // IP components go back in as objects, so getIpComponent later copies them straight
            // through without parsing them again.
            ipPanel.getListModel().add(ip);
         }
         
         for (int i1=0; i1 < f.getDnsNetBios().size(); i1++) {
            String dnsBios = (String)f.getDnsNetBios().get(i1);
            ipPanel.getListModel().add(dnsBios);
         }
      }
   }
   
   public String longHandNotation(Filter filter) {
      return "";
   }

   /**
    * Rebuilds the filter from its saved XML form through the HostRegexFilter element constructor.
    */
   public Filter restoreFilter(Element filterElement) throws IOException {
      return new HostRegexFilter(filterElement);
   }
}
