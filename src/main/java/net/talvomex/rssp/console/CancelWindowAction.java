package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.SecureProxy;

/**
 * Used to cancel a query against a device.
 *
 */
public class CancelWindowAction extends BlockableTabAppAction {

	/**
	 * Supplies the query id sent with the cancel request.
	 */
	private Cancellable cancellable;

	public CancelWindowAction(TabContext context, Cancellable cancellable) {
		super(I18n.getInstance().getI18n("iss.menu.view.cancel"), context);
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SHUTDOWN_SENSOR));
		this.cancellable = cancellable;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			/*
			 * Set the query id on the proxy before asking the broker
			 * to cancel the query
			 */
			SecureProxy proxy = (SecureProxy) context.getRemoteObject(CommandBroker.class, null);
			// The query id is set on the proxy first, then the cancel is sent through the same
			// proxy object cast to CommandBroker.
			proxy.setQueryId(cancellable.getUniqueQueryId());

			CommandBroker broker = (CommandBroker) proxy;
			broker.cancelQuery(context.getUniqueTabId(), cancellable.getUniqueQueryId());


		}
		catch (ServiceException ex)
		{
			// Failures are only printed; the user gets no message.
			ex.printStackTrace();
		}
	}

}
