package net.talvomex.rssp.console.wizard;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * This action delegates to the action registered under a given key in a component's ActionMap.
 * Its enabled state is read from and written to that delegate action.
 */
public class DelegateToActionMapAction extends AbstractAction implements PropertyChangeListener
{
	public final static String COPY = "copy";
	public final static String PASTE = "paste";
	public final static String COPY_ACTION = "CopyAction";
	public final static String PASTE_ACTION = "PasteAction";

	/**
	 * Replaced in the constructors by a logger named after the runtime class, so subclasses log
	 * under their own name.
	 */
	private Logger trace = Logger.getLogger(DelegateToActionMapAction.class.getName());

	/** The wrapping component that represents the actionKey to capture and delegate. */
	private JComponent component;

	/** The action to return isEnabled calls on. */
	private Object actionKey;

	/**
	 * Creates a new delegating action.
	 * @param aComponent implementation <b>MUST</b> report an ActionMap for its UI.
	 * @param anActionKey an action key that must be associated with the component to delegate to.
	 * @param name the name to give to the action.
	 */
	public DelegateToActionMapAction(JComponent aComponent, Object anActionKey, String name)
	{
		actionKey = anActionKey;
		component = aComponent;
		trace = Logger.getLogger(this.getClass().getName());
		this.putValue(Action.NAME, name);
	}

	/**
	 * Creates a new delegating action whose texts are read from resources.
	 * @param aComponent implementation <b>MUST</b> report an ActionMap for its UI.
	 * @param anActionKey an action key that must be associated with the component to delegate to.
	 * @param resourceKeyPrefix the prefix of the resource keys for name, mnemonic, description and accelerator.
	 * @param smallIcon the icon of the action, may be null.
	 */
	public DelegateToActionMapAction(JComponent aComponent, Object anActionKey, String resourceKeyPrefix, Icon smallIcon)
	{
		actionKey = anActionKey;
		component = aComponent;
		// The delegate must already exist in the component's ActionMap here; its property changes,
		// such as enabled, are re-fired to listeners of this action.
		this.getDelegate().addPropertyChangeListener(this);
		trace = Logger.getLogger(this.getClass().getName());
		if (smallIcon != null)
			putValue(Action.SMALL_ICON, smallIcon);
		putValue(Action.NAME, I18n.getInstance().getI18n(resourceKeyPrefix + ".Name"));
		// Only the first character of the resource text is used as the mnemonic.
		putValue(Action.MNEMONIC_KEY, new Integer(I18n.getInstance().getI18n(resourceKeyPrefix + ".MnemonicKey").charAt(0)));
		putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n(resourceKeyPrefix + ".ShortDescription"));
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(I18n.getInstance().getI18n(resourceKeyPrefix + ".AcceleratorKey")));
	}

	/**
	 * Simply delegate to the next registered action in the ActionMap.
	 *
	 * @param evt the action event representing a valid action to delegate.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Events whose source is not a component are ignored.
		if (evt.getSource() instanceof JComponent)
		{
			Action action = getDelegate();
			if (action != null)
			{
				if (trace.isDebugEnabled())
					trace.debug(actionKey + " action called. " + action);
				// The event is re-issued with the wrapped component as source, so the delegate
				// sees the component it was registered on.
				action.actionPerformed(new ActionEvent(component,	evt.getID(), evt.getActionCommand(), evt.getWhen(), evt.getModifiers()));
			}
			else
			{
				if (trace.isEnabledFor(Priority.WARN))
					trace.warn(actionKey + " action captured, but source " + component + " did not have action key of " + actionKey);
			}
		}
	}

	/**
	 * This allows the client to query the UI via an actionMap.
	 * @return an action that is represented by the given actionMap key.. Will return null if one was not found.
	 */
	private Action getDelegate()
	{
		ActionMap actionMap = component.getActionMap();
		// Returns null if nothing is registered under the key.
		Action action = actionMap.get(actionKey);
		return action;
	}

	public boolean isEnabled()
	{
		// Enabled state lives only in the delegate; the delegate must be present or this throws.
		return getDelegate().isEnabled();
	}

	public void setEnabled(boolean newValue)
	{
		// The local field is kept in step so that AbstractAction code reading it agrees with the
		// delegate.
		this.enabled = newValue;
		getDelegate().setEnabled(newValue);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}
}
