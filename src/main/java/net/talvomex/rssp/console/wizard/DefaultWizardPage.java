package net.talvomex.rssp.console.wizard;

import javax.swing.JPanel;

/****
 * A generic wizard page.  It just holds a descriptive header, and a JPanel.  Furthermore, the page you navigate to
 * next is set explicitly through setNextPage().
 */
public class DefaultWizardPage extends WizardPage
{
	/** The JPanel block represented by this page. */
	JPanel view;

	/** Text for the header. */
	String title, description;

	/** The next page to navigate to in the default next() operation. */
	WizardPage nextPage;

	/****
	 * Create a wizard page with the given (i18n) header text and view.
	 * @param name the unique name of this wizard page.
	 * @param headerTitle the title of the header for this wizard page.
	 * @param description the description of this page shown in the header.
	 * @param view the visual aspect of this wizard page.
	 */
	public DefaultWizardPage(String name, String headerTitle, String description, JPanel view)
	{
		// The header text is fixed at construction; updateHeader only repeats it.
		super(name);
		this.title = headerTitle;  this.description = description;
		this.view = view;
	}

	/**
	 * Get the JPanel for this page.
	 */
	public JPanel getWizardPanel()
	{
		return view;
		
	}
	
	/**
	 * Update the header with the initial text.
	 * @see WizardPage#updateHeader()
	 */ 
	public void updateHeader()
	{
		setHeaderText(title, description);
	}

	/**
	 * Set the page to navigate to next.
	 * @param nextPage the next wizard page in this page's default next() operation.
	 * @return the passed nextPage
	 */
	public WizardPage setNextPage(WizardPage nextPage)
	{
		// Returning the argument allows chains such as a.setNextPage(b).setNextPage(c) when the
		// next page is also a DefaultWizardPage.
		this.nextPage = nextPage;
		return nextPage;
	}

	/**
	 * A page has a next if a next page was set.
	 */
	public boolean hasNext()
	{
		// With no next page set, the dialog disables its next button.
		return nextPage != null;
	}

	/**
	 * Get the next page in the default next operation.
	 * @return nextPage
	 */
	public WizardPage nextPage()
	{
		return nextPage;
	}
}
