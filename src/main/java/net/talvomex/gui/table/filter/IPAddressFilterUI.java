package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComposite;

import org.jdom.Element;

/**
 * Filter editor taking a list of IP addresses, ranges and networks; rows pass whose address is in
 * one of them. With an empty list the filter is off.
 */
public class IPAddressFilterUI extends AbstractFilterUI {

	private IPAddressFilterFactory filterFactory;

	private MultiPanel ipPanel;

	private JTextField ipField;

	public IPAddressFilterUI(String name, String aDisplayName) {
		this(name, aDisplayName, new DefaultIPAddressFilterFactory());
	}

	public IPAddressFilterUI(String name, String aDisplayName, IPAddressFilterFactory filterFactory) {
		super(name, aDisplayName);
		this.filterFactory = filterFactory;
	}

	/**
	 * Built on first call, then the same component is returned. Text the factory can't read is
	 * not added: the panel beeps.
	 */
	public JComponent getView() {
		if (ipPanel == null) {
			ipField = new JTextField();
			ipField.getActionMap().put("add", new AbstractAction(I18n.getInstance().getString("AddButton")) {
				public void actionPerformed(ActionEvent e) {
					String text = ipField.getText().trim();
					if (text.length() > 0) {
						IpComponent component = filterFactory.parse(text);
						if (component == null) {
							ipField.getToolkit().beep();
							return;
						}
						ipPanel.getListModel().add(component);
					}
					ipField.setText(null);
				}
			});
			ipPanel = new MultiPanel(getDisplayName(), ipField);
		}
		return ipPanel;
	}

	public boolean isFilterEnabled() {
		getView();
		return !ipPanel.getListModel().isEmpty();
	}

	public Filter getFilter() {
		if (!isFilterEnabled()) {
			return null;
		}
		IpComposite composite = new IpComposite();
		for (Iterator it = ipPanel.getListModel().iterator(); it.hasNext();) {
			composite.add((IpComponent) it.next());
		}
		return filterFactory.createFilter(getName(), composite);
	}

	public void setFilter(Filter filter) {
		getView();
		ipPanel.getListModel().clear();
		ipField.setText(null);
		if (filter != null) {
			for (Iterator it = ((IPAddressFilter) filter).getIpComponent().iterator(); it.hasNext();) {
				ipPanel.getListModel().add(it.next());
			}
		}
	}

	public String longHandNotation(Filter filter) {
		StringBuffer text = new StringBuffer();
		for (Iterator it = ((IPAddressFilter) filter).getIpComponent().iterator(); it.hasNext();) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(it.next());
		}
		return text.toString();
	}

	public Filter restoreFilter(Element element) throws IOException {
		DefaultIPAddressFilter saved = new DefaultIPAddressFilter(element);
		return filterFactory.createFilter(saved.getFilterViewName(), saved.getIpComponent());
	}
}
