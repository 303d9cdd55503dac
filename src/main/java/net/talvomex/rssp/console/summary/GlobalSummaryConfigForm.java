/*
 * Configuration page for choosing the global summary from three radio buttons in one ButtonGroup:
 * a default page, a second built-in choice, or a custom URL typed into a text field. The
 * constructor builds the controls, loads the saved choice, and installs an input verifier that
 * checks the URL only while the custom option is selected. Selecting an option enables the text
 * field only for the custom choice. saveToConfiguration stores the choice as "1", "2" or "3"
 * together with the custom text.
 */
package net.talvomex.rssp.console.summary;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.BrowserPanelFactory;
import net.talvomex.rssp.console.ConfigurationForm;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.StringUtil;

/**
 * config option for choosing the global summary page.
 */
public class GlobalSummaryConfigForm extends ConfigurationForm implements ActionListener, ItemListener {

	private JRadioButton defaultGlobalSummaryButton;

	private JRadioButton ibmIssWebSiteSummaryButton;

	private JRadioButton customGlobalSummaryButton;

	private JTextField customGlobalSummaryField;

	/**
	 * provide standard Configuration form parameters
	 * 
	 * @param context
	 * @param aName
	 * @param aIcon
	 */
	public GlobalSummaryConfigForm(AppContext context, String aName, Icon aIcon) {
		// init must run before loadFromConfiguration, which selects buttons and fills the field
		// created there.
		super(context, aName, aIcon);
		init();
		loadFromConfiguration();
		// The verifier is set on the form itself; it returns false, which stops focus leaving,
		// only when the custom option is selected and its URL fails validateSummary.
		this.setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent input) {

				if (customGlobalSummaryButton.isSelected()) {
					return validateSummary();
				} else {
					return true;
				}
			}

		});
	}

	/**
	 * building layout
	 */
	private void init() {

		defaultGlobalSummaryButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.summary.globalSummary.default.name"));
		// All three buttons report through itemStateChanged, which toggles the custom text field.
		defaultGlobalSummaryButton.addItemListener(this);
		
		ibmIssWebSiteSummaryButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.summary.globalSummary.ibmIss.name"));
		ibmIssWebSiteSummaryButton.addItemListener(this);
		
		customGlobalSummaryField = new JTextField(30);
		customGlobalSummaryButton = new JRadioButton(I18n.getInstance().getI18n("iss.config.summary.globalSummary.custom.name"));
		customGlobalSummaryButton.addItemListener(this);

		// Grouping makes the three options mutually exclusive; none is selected until
		// loadFromConfiguration runs.
		ButtonGroup documentationGroup = new ButtonGroup();
		documentationGroup.add(defaultGlobalSummaryButton);
		documentationGroup.add(ibmIssWebSiteSummaryButton);
		documentationGroup.add(customGlobalSummaryButton);
		
		JPanel mainPanel = getMainPanel();
		// One column plus a 5-pixel gap, and three rows separated by 5-pixel gaps; the options go
		// in rows 0, 2 and 4.
		double[][] sizes = {
				{ TableLayout.PREFERRED, 5 },
				{ TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,
					TableLayout.PREFERRED}};
		mainPanel.setLayout(new TableLayout(sizes));
		
		JPanel defaultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		defaultPanel.add(defaultGlobalSummaryButton);
		mainPanel.add(defaultPanel, "0,0");
		
		JPanel ibmIssPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		ibmIssPanel.add(ibmIssWebSiteSummaryButton);
		mainPanel.add(ibmIssPanel, "0,2");

		JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		customPanel.add(customGlobalSummaryButton);
		customPanel.add(customGlobalSummaryField);
		mainPanel.add(customPanel, "0,4");

	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.talvomex.rssp.console.ConfigurationForm#loadFromConfiguration()
	 */
	@Override
	public void loadFromConfiguration() {

		// A stored value other than 1, 2 or 3 selects no button and leaves the field's enabled
		// state unchanged.
		switch (BrowserPanelFactory.getWhichToUse(context)) {

			case 1:
				defaultGlobalSummaryButton.setSelected(true);
				customGlobalSummaryField.setEnabled(false);
				break;
			case 2:
				ibmIssWebSiteSummaryButton.setSelected(true);
				customGlobalSummaryField.setEnabled(false);
				break;
			case 3:
				customGlobalSummaryButton.setSelected(true);
				customGlobalSummaryField.setEnabled(true);
				break;
		}
		// The custom text is loaded whatever the choice, so switching to the custom option shows
		// the saved URL.
		customGlobalSummaryField.setText(context.getConfig("/iss/console/summary/globalSummary/@custom"));
		// Moves the caret to the start so a long URL shows its beginning.
		customGlobalSummaryField.setCaretPosition(0);
	}

	/**
	 * @return 1 for the default global summary, 2 for the IBM ISS web site
	 *         summary or 3 for a custom summary
	 */
	public int whichIsSelected() {

		// With no button selected the method falls back to 1, the default choice.
		if (defaultGlobalSummaryButton.isSelected())
			return 1;
		else if (ibmIssWebSiteSummaryButton.isSelected())
			return 2;
		else if (customGlobalSummaryButton.isSelected())
			return 3;
		else
			return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.talvomex.rssp.console.ConfigurationForm#saveToConfiguration()
	 */
	@Override
	public void saveToConfiguration() {

		Integer whichIsSelected = new Integer(whichIsSelected());
		// Called before the choice and custom text are written.
		BrowserPanelFactory.setToReadGlobalSummaryFromConsoleXml(context);
		
		// For example, a selected custom option writes "3" to the choice attribute.
		String defaultSetting = Integer.toString(whichIsSelected.intValue());
		context.setConfig("/iss/console/summary/globalSummary/@choice", defaultSetting);
		
		// Saved even when the custom option is not chosen, so the text survives switching back
		// later.
		context.setConfig("/iss/console/summary/globalSummary/@custom", customGlobalSummaryField.getText());
		
	}

	
	/**
	 * Receives the events forwarded by itemStateChanged; only the custom button enables the text
	 * field.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if(e.getSource() == defaultGlobalSummaryButton || e.getSource() == ibmIssWebSiteSummaryButton){
			customGlobalSummaryField.setEnabled(false);	
		} else if(e.getSource() == customGlobalSummaryButton){
			customGlobalSummaryField.setEnabled(true);
		}
		
	}

	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events are forwarded; the DESELECTED event from the previous button is
		// ignored, so it cannot reset the field.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.paramString()));
		}
	}
	
	/**
	 * @return false if the user entered a URL in an invalid format; true
	 *         otherwise
	 */
	private boolean validateSummary() {

		if (customGlobalSummaryButton.isSelected()) {
			String url = customGlobalSummaryField.getText();

			// An empty URL is rejected with an error dialog.
			if (StringUtil.isNullOrEmpty(url)) {
				String message = I18n.getInstance().getI18n("Config.Summary.UrlEmpty.Message");
				String title = I18nCommon.ERROR.getString();
				JOptionPaneMultiLine.showMessageDialog(this.getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (url.startsWith("about:")) {
				return true;
			} else {
				if ((url.indexOf(':') == -1) && (url.startsWith("www."))) {
					url = "http://" + url;
				}
				try {
					new URL(url);
				} catch (MalformedURLException e) {
					String message = I18n.getInstance().getI18n("Config.Summary.MalformedUrl.Message");
					String title = I18nCommon.ERROR.getString();
					JOptionPaneMultiLine.showMessageDialog(this.getTopLevelAncestor(), MessageFormat.format(message, new Object[] { url }), title,
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}
}
