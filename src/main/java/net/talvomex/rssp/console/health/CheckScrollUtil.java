package net.talvomex.rssp.console.health;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Clients use this class to find the AbstractCheckPanel that contains the JLabel that displays the text they passed into this object.
 */
public class CheckScrollUtil
{
	/**
	 * Holds the last AbstractCheckPanel seen on the depth-first path, which is the one enclosing
	 * the label once it is found.
	 */
	AbstractCheckPanel trackedCheckPanel;

	boolean found = false;

	/**
	 * This method searches through the componentTree looking for a label with the passed checkLableText.
	 * After this returns, the trackedCheckPanel field is set to the check panel containing the found label.
	 */
	public void scrollToCheck(String checkLabelText, Component searchRoot) 
	{
		// State is cleared on each call, so a null text, or one that matches no label, leaves the
		// result null or the last panel visited.
		trackedCheckPanel = null;
		found = false;

		if (checkLabelText != null)
		{
			searchForJComponent(searchRoot, checkLabelText);
		}

	}

	/**
	 * This method is called by clients after calling scrollToCheck() to get the AbstractCheckPanel that contains the label from the scrollToCheck() method
	 * 
	 * @return AbstractCheckPanel that contains the label text for the checkLabelText passed into the scrollToCheck() method
	 */
	public AbstractCheckPanel getScrollToComponent()
	{
		return trackedCheckPanel;
	}

	/**
	 * This method recursively searches for a label with the passed checkLabelText.
	 */
	protected void searchForJComponent(Component rootComponent,
			String checkLableText) 
	{
		if (rootComponent instanceof AbstractCheckPanel)
		{
			// track most recent checkPanel, so we can return that for correct place
			// to scroll
			trackedCheckPanel = (AbstractCheckPanel) rootComponent;
		}
		
		// Labels are leaves; a non-matching label is not searched further.
		if (rootComponent instanceof JLabel)
		{
			JLabel jLabel = (JLabel) rootComponent;
			if (checkLableText.equals(jLabel.getText()))
			{
				found = true;
				return;
			}
		}
		else if (rootComponent instanceof JComponent)
		{
			JComponent childJComponent = (JComponent) rootComponent;
			// Stops visiting siblings once a match is found so the tracked panel is not
			// overwritten.
			for (int i = 0; !found && i < childJComponent.getComponentCount(); i++)
			{
				searchForJComponent(childJComponent.getComponent(i),
						checkLableText);
			}
		}

	}
}
