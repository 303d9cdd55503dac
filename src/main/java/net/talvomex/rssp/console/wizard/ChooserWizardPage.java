/*
 * Offers a set of choices as radio buttons and leads to the page tied to whichever one is
 * selected. addChoice stores each button's target page and header description as client
 * properties, which nextPage, updateHeader and itemStateChanged read back from the selected
 * button. The buttons stack in a titled panel, centered inside the panel that getWizardPanel
 * returns.
 */
package net.talvomex.rssp.console.wizard;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A wizard page that offers a set of radio button choices, each leading to its own next page.
 */
public class ChooserWizardPage extends WizardPage implements ItemListener
{
	/**
	 * Keeps at most one button selected; getSelectedButton scans it in insertion order.
	 */
	ButtonGroup buttonGroup = new ButtonGroup();
	JPanel buttonPanel = new JPanel();

	JPanel panel;

	public ChooserWizardPage(String name)
	{
		super(name);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBorder(BorderFactory.createTitledBorder("Choose one option."));
		// A single growing, centered cell keeps the button panel in the middle of the page.
		FormLayout layout = new FormLayout("center:pref:grow", "center:pref:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.add(buttonPanel);
		panel = builder.getPanel();
	}

	public boolean onNext()
	{
		// Leaving this page turns the finish button off.
		this.setEnabledFinish(false);
		return true;
	}

	public boolean hasNext()
	{
		// True even with no choices, in which case nextPage throws IllegalStateException.
		return true;
	}

	public WizardPage nextPage()
	{
		JRadioButton selectedButton = getSelectedButton();
		// Returns the page given to addChoice for this button, so a null page there yields null
		// here.
		return (WizardPage)selectedButton.getClientProperty("wizardPage");
	}

	public JPanel getWizardPanel()
	{
		return panel;
	}

	public void updateHeader()
	{
		JRadioButton selectedButton = getSelectedButton();
		String description = (String)selectedButton.getClientProperty("description");
		setHeaderText(selectedButton.getText(), description);
	}

	private JRadioButton  getSelectedButton()
	{
		for (Enumeration e = buttonGroup.getElements(); e.hasMoreElements(); )
		{
			JRadioButton current = (JRadioButton)e.nextElement();
			if (current.isSelected())
				return current;
		}
		// Separates an empty group from a group with no selected button so the exception names the
		// real cause.
		if (buttonGroup.getButtonCount() > 0)
			throw new IllegalStateException("Nothing was selected.");
		throw new IllegalStateException("There are no choices to select.");

	}

	/**
	 * This gets called whenever a radio button was selected or unselected.
	 * We ignore the deselects and just update the header to reflect the description.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		JRadioButton button = (JRadioButton)e.getItem();
		// Deselection events are ignored, so the header follows only the newly selected button.
		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			String description = (String)button.getClientProperty("description");
			setHeaderText(button.getText(), description);
		}
	}

	public void addChoice(String displayName, WizardPage page, String description)
	{
		JRadioButton button = new JRadioButton(displayName);
		// Selecting the first added button means getSelectedButton finds a selection once any
		// choice exists.
		if (buttonGroup.getButtonCount() == 0)
			button.setSelected(true);
		button.putClientProperty("wizardPage", page);
		button.putClientProperty("description", description);
		button.addItemListener(this);
		buttonGroup.add(button);
		buttonPanel.add(button);
	}
}
