package net.talvomex.rssp.console.wizard;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.analysis.ResponseRuleTransformWizardPage;
import net.talvomex.util.MaxLengthDocument;

/**
 * This wizard page displays a name value pair. It shows a name which is chosen
 * from client code and a text field for entering some value.
 * <p>
 * When moving on to a ResponseRuleTransformWizardPage, the entered value is
 * passed to that page.
 */
public class NameValueWizardPage extends WizardPage
{
	/**
	 * Client properties on this panel hold the next page, display name and description set by
	 * addPage.
	 */
	JPanel nameValuePanel = new JPanel();
	JPanel panel;
	JTextField nameField;

	/**
	 * Create a new name value wizard page. You must use addPage to set the
	 * name, next page and description.
	 * @param name the name of this page for transitioning and lookup.
	 */
	public NameValueWizardPage(String name)
	{
		super(name);
		// Until addPage is called, the next page is this page itself.
		nameValuePanel.putClientProperty("wizardPage", this);
		FormLayout layout = new FormLayout("center:pref:grow", "center:pref:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.add(nameValuePanel);
		panel = builder.getPanel();
	}

	/**
	 * Set the displayed name, the page to navigate to next and the header description, and build the
	 * label and text field.
	 * @param displayName the name to display for the text field edit name.
	 * @param page the wizard page to navigate to next.
	 * @param description the description to display in the header for this page.
	 */
	public void addPage(String displayName, WizardPage page, String description)
	{
		// Each call rebuilds the label and field, so addPage is meant to be called once per page.
		nameValuePanel.putClientProperty("wizardPage", page);
		nameValuePanel.putClientProperty("name", displayName);
		nameValuePanel.putClientProperty("description", description);
		JLabel nameLabel = new JLabel(displayName);
		nameField = new JTextField(50);
		// The document caps input at 50 characters, matching the field width.
		nameField.setDocument(new MaxLengthDocument(50));
		BorderLayout layout = new BorderLayout();

		nameValuePanel.setLayout(layout);
		nameValuePanel.add(nameLabel, BorderLayout.NORTH);
		nameValuePanel.add(nameField, BorderLayout.AFTER_LINE_ENDS);
	}

	/**
	 * Disables the finish button and allows moving on.
	 * @return true
	 */
	public boolean onNext()
	{
		setEnabledFinish(false);
		return true;
	}

	public boolean onFinish()
	{
		return true;
	}

	public boolean hasNext()
	{
		return true;
	}

	/**
	 * Get the JPanel for this page.
	 */
	public JPanel getWizardPanel()
	{
		return panel;
	}

	/**
	 * A next link has been chosen, so we return the associated object and also set the value that the user may
	 * have entered.
	 */
	public WizardPage nextPage()
	{
		final WizardPage page = (WizardPage)nameValuePanel.getClientProperty("wizardPage");
		// The entered text is handed over before navigation so the next page sees the current
		// value.
		if (page instanceof ResponseRuleTransformWizardPage)
			((ResponseRuleTransformWizardPage)page).setValue(getValue());
		return (WizardPage)nameValuePanel.getClientProperty("wizardPage");
	}

	public String getValue()
	{
		return nameField.getText();
	}

	public void updateHeader()
	{
		 setHeaderText("", (String)nameValuePanel.getClientProperty("description"));
	}

	/**
	 * Refreshes the header, makes the field read-only and disables the finish button.
	 */
	public boolean onPrevious()
	{
		updateHeader();
		// Returning to an earlier page leaves this value read-only.
		nameField.setEditable(false);
		setEnabledFinish(false);
		return true;
	}

	/**
	 * Refreshes the header and disables the finish button.
	 */
	public boolean onShow()
	{
		updateHeader();
		if (nameField != null)
			nameField.setEditable(true);
		setEnabledFinish(false);
		return true;
	}
}
