package net.talvomex.rssp.ccengine.applicationdata;

import javax.swing.JFrame;

/**
 * The log window of one component: shows the messages its ISSDK object sends
 * (JNILogMessage, JNICompEvent). One per component; closing it detaches it.
 */
public class JNILogDialog extends LogDialog
{
	private IssComponent component = null;

	public JNILogDialog(JFrame parent, IssComponent component)
	{
		super(parent);
		this.component = component;
		setTitle(component.getSensorNameWithID());
		component.setJNILogDialog(this);
	}

	public void exit()
	{
		if (component.getJNILogDialog() == this)
		{
			component.setJNILogDialog(null);
		}
		super.exit();
	}
}
