/*
 * Builds a settings panel for an HTTP proxy host and port plus two link-handling checkboxes, and
 * maps them to and from attributes under /iss/console/base/proxy in the application configuration.
 * The constructor builds the widgets, fills them from configuration, then installs an input
 * verifier that rejects an empty or unresolvable host with an error dialog, but only while the
 * proxy checkbox is ticked. Saving writes every widget back as a string and then calls the static
 * setupProxy. setupProxy reads those same attributes back and pushes them into JVM system
 * properties and Axis client properties, so it can also be called without a form.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.StringUtil;

import org.apache.axis.AxisProperties;
import org.apache.axis.components.net.TransportClientPropertiesFactory;

public class ProxyConfigForm extends ConfigurationForm
{
	private JCheckBox useProxy;
	private JLabel proxyHostLabel;
	private JLabel proxyPortLabel;
	private JTextField proxyHost;
	private JSpinner proxyPort;
	private JCheckBox launchInBrowser;
	private JCheckBox openLinksInExistingTab;
	/**
	 * init must run before loadFromConfiguration because loading writes into the widgets that init
	 * creates; the verifier is added last, once the form is populated.
	 */
	public ProxyConfigForm(AppContext context, String name, Icon icon)
	{
		super(context, name, icon);
		init();
		loadFromConfiguration();	
		this.setInputVerifier(new InputVerifier() 
		{
			@Override
			public boolean verify(JComponent input) 
			{
				if(useProxy.isSelected())
					return validateProxy();
				else
					return true;
			}
		});
	}

	/**
	 * Lays out a three-column TableLayout of label, 5-pixel gap and field, with 5-pixel gaps
	 * between rows and a 15-pixel gap before the browser panel.
	 */
	private void init()
	{
		useProxy = new JCheckBox(I18n.getInstance().getI18n("Config.UsePoxy"));
		// Keeps the host and port widgets and their labels enabled only while the proxy checkbox
		// is ticked. The listener reads fields that are assigned further down, which is fine
		// because it only fires on later state changes.
		useProxy.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				proxyHostLabel.setEnabled(useProxy.isSelected());
				proxyHost.setEnabled(useProxy.isSelected());
				proxyPortLabel.setEnabled(useProxy.isSelected());
				proxyPort.setEnabled(useProxy.isSelected());
			}
		});
		
		proxyHost = new JTextField(25);
		// proxyHost must already exist here because the port spinner copies the text field's
		// preferred height and its font.
		createProxyPortField();
		
		proxyHostLabel = new JLabel(I18n.getInstance().getI18n("Config.ProxyHost"));
		proxyPortLabel = new JLabel(I18n.getInstance().getI18n("Config.ProxyPort"));
		proxyHostLabel.setLabelFor(proxyHost);
		proxyPortLabel.setLabelFor(proxyPort);
		
		launchInBrowser = new JCheckBox(I18n.getInstance().getI18n("Config.browser.launchLinks"));
		openLinksInExistingTab = new JCheckBox(I18n.getInstance().getI18n("Config.browser.launchInSameTab"));
		double[][] sizes = new double[][] {
			{ TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED },	// columns
			{ TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED,
					5.0, TableLayout.PREFERRED,
					15.0, TableLayout.PREFERRED }
		};			
		JPanel mainPanel = getMainPanel();
		mainPanel.setLayout(new TableLayout(sizes));
		// Constraint "0,0,2,0" spans the checkbox from column 0 to column 2 on row 0; the
		// single-cell constraints put labels in column 0 and fields in column 2.
		mainPanel.add(useProxy,"0,0,2,0");
		mainPanel.add(proxyHostLabel,"0,2");
		mainPanel.add(proxyHost,"2,2");
		mainPanel.add(proxyPortLabel,"0,4");
		mainPanel.add(proxyPort,"2,4");
		
		JPanel adsPanel = new JPanel();
		new BoxLayout(adsPanel, BoxLayout.PAGE_AXIS);
		
		adsPanel.add(launchInBrowser);
		adsPanel.add(openLinksInExistingTab);

		adsPanel.setBorder(BorderFactory.createTitledBorder(I18n.getInstance().getI18n("ProxyConfigForm.AnomalyDetection_NetworkBehavior")));
		mainPanel.add(adsPanel,"0,6,2,0");
	}
	
	private void createProxyPortField()
	{
		// Accepts ports 0 to 65535 in steps of 1, and starts at 8080 until a stored port overrides
		// it.
		SpinnerNumberModel model = new SpinnerNumberModel(8080,0,65535,1);
		proxyPort =  new JSpinner(model);
		proxyPort.setPreferredSize(new Dimension(proxyPort.getPreferredSize().width,proxyHost.getPreferredSize().height)); 
		// Pattern "0" shows the port without grouping separators, so 8080 displays as 8080 rather
		// than 8,080.
		JSpinner.NumberEditor numedit = new JSpinner.NumberEditor(proxyPort, "0");
		numedit.getTextField().setHorizontalAlignment( SwingConstants.LEFT );
		numedit.getTextField().setEditable(true);
		// use the host field's font for the port editor
		numedit.getTextField().setFont(proxyHost.getFont());		
		proxyPort.setEditor(numedit);
	}
	
    /**
     * Returns false for a missing attribute, because the default is "false", and for any stored
     * value other than a case-insensitive "true".
     */
    private boolean booleanFromConfig(String xPath)
    {
        return context.getConfig(xPath, "false").equalsIgnoreCase("true");
    }
    
	@Override
	public void loadFromConfiguration()
	{
		launchInBrowser.setSelected(booleanFromConfig("/iss/console/base/proxy/@launchInBrowser"));
		openLinksInExistingTab.setSelected(booleanFromConfig("/iss/console/base/proxy/@openInExistingTab"));
		
		useProxy.setSelected(booleanFromConfig("/iss/console/base/proxy/@enabled"));
		proxyHost.setText(context.getConfig("/iss/console/base/proxy/@host"));
		// A port is only applied when a non-empty value is stored; otherwise the spinner keeps its
		// current value, which is 8080 on first load. A non-numeric stored value makes new Integer
		// throw NumberFormatException.
		String proxyPort = context.getConfig("/iss/console/base/proxy/@port");
		if (proxyPort != null && proxyPort.length() > 0)
			this.proxyPort.setValue(new Integer(proxyPort));

		// enable the proxy options based on useProxy checkbox
		proxyHost.setEnabled(useProxy.isSelected());
		proxyHostLabel.setEnabled(useProxy.isSelected());
		this.proxyPort.setEnabled(useProxy.isSelected());		
		proxyPortLabel.setEnabled(useProxy.isSelected());
	}	
	
	@Override
	public void saveToConfiguration()
	{
		// Every value is stored as text: checkboxes as "true" or "false", and the port as the
		// spinner's Integer turned into a string, for example "3128".
		context.setConfig("/iss/console/base/proxy/@launchInBrowser", Boolean.toString(launchInBrowser.isSelected()));
		context.setConfig("/iss/console/base/proxy/@openInExistingTab", Boolean.toString(openLinksInExistingTab.isSelected()));
		context.setConfig("/iss/console/base/proxy/@enabled", Boolean.toString(useProxy.isSelected()));
		context.setConfig("/iss/console/base/proxy/@host", proxyHost.getText());
		context.setConfig("/iss/console/base/proxy/@port", proxyPort.getValue().toString());

		// update java properties for proxy
		setupProxy(context);
	}

	/**
	 * Returns false after showing an error dialog for the first problem found: first an empty
	 * host, then a name that InetAddress.getByName cannot resolve. Resolving may involve a DNS
	 * lookup that blocks the caller. With the proxy unticked it returns true without checking.
	 */
	private boolean validateProxy()
	{
		if(useProxy.isSelected())
		{
			String hostName = proxyHost.getText();
			if(StringUtil.isNullOrEmpty(hostName))
			{
				String message = I18n.getInstance().getI18n("Config.Proxy.HostEmpty.Message"); 
				String title = I18nCommon.ERROR.getString();
				JOptionPaneMultiLine.showMessageDialog(this.getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			try 
			{
				InetAddress.getByName(hostName);
			}
			catch (UnknownHostException exc)
			{
				String message = I18n.getInstance().getI18n("Config.Proxy.UnknownHost.Message");
				String title = I18nCommon.ERROR.getString();
				// MessageFormat fills placeholders in the localized text with the host name that
				// failed.
				JOptionPaneMultiLine.showMessageDialog(this.getTopLevelAncestor(), 
						MessageFormat.format(message, hostName), 
						title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}	
		
		return true;
	}
	
	/**
	 * Reads the saved attributes rather than the widgets, so it reflects whatever was last written
	 * to configuration. When the proxy is enabled and both host and port are non-empty, it sets
	 * the http.proxy* system properties. When enabled but host or port is empty, the system
	 * properties are left as they were, while Axis still receives those values. When disabled, it
	 * sets proxySet to "false" and clears host and port to empty strings.
	 */
	public static void setupProxy(AppContext context)
	{
		String url = context.getConfig("/iss/console/base/alertcon/url/@value", "https://services.vendor.example/services/AlertCon");
		boolean proxyEnabled = Boolean.parseBoolean(context.getConfig("/iss/console/base/proxy/@enabled", "false"));
		if (proxyEnabled)
		{
			String host = context.getConfig("/iss/console/base/proxy/@host");
			String port = context.getConfig("/iss/console/base/proxy/@port");
			if (host != null && !host.equals("") && port != null && !port.equals(""))
			{
				Properties props = System.getProperties();
            	props.put("http.proxySet", "true");
            	props.put("http.proxyHost", host);
            	props.put("http.proxyPort", port);
			}
			setAxisProxy(url, host, port);
		}
		else
		{
            Properties props = System.getProperties();
        	props.put("http.proxySet", "false");
        	props.put("http.proxyHost", "");
        	props.put("http.proxyPort", "");
			setAxisProxy(url, null, null);
		}
	}
	
	private static void setAxisProxy(String url, String proxyHost, String proxyPort)
	{
		// clear the properties cached by TransportClientPropertiesFactory
		// so the new proxy settings are picked up
        try
        {
            // field.get is given the Class object, so this succeeds only if "cache" is a static
            // field. Any exception returns early and leaves the Axis proxy properties unchanged.
            Class c = TransportClientPropertiesFactory.class;
            Field field = c.getDeclaredField("cache");
            field.setAccessible(true);
            Map map = (Map) field.get(c);
            map.clear();

        }
        catch (Exception e)
        {
        	return;
        }
		
		// The URL is checked case-insensitively: an https URL selects the https.* keys, and
		// anything else, including a null URL, uses http.*. A null or empty host sets proxySet to
		// "false".
		if (url != null && url.toLowerCase().startsWith("https"))
		{
			AxisProperties.setProperty("https.proxySet", StringUtil.isNullOrEmpty(proxyHost)? "false": "true");
			AxisProperties.setProperty("https.proxyHost", proxyHost);
			AxisProperties.setProperty("https.proxyPort", proxyPort);
		}
		else
		{
			AxisProperties.setProperty("http.proxySet", StringUtil.isNullOrEmpty(proxyHost)? "false": "true");
			AxisProperties.setProperty("http.proxyHost", proxyHost);
			AxisProperties.setProperty("http.proxyPort", proxyPort);
		}
	}	
}
