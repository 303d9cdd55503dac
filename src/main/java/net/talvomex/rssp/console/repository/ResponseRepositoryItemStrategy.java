/*
 * Repository strategy for responses. It loads them from the remote CommandBroker, supplies the
 * response icons and i18n root key, creates empty Response objects and push commands, and looks up
 * the response last applied to a sensor.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class ResponseRepositoryItemStrategy extends RepositoryItemStrategy {
	private static final String ROOT_KEY = "ResponseRepositoryItemStrategy";

	public ResponseRepositoryItemStrategy(Sensor sensorType) {
		super(sensorType, "policy.legacy.repository.response");
	}

	@Override
	public List getTableData(TabContext context) throws ServiceException {
		// A null sensorType loads every response from the broker; otherwise only the responses for
		// that role are loaded.
		if (sensorType == null) {
			CommandBroker broker =
				(CommandBroker) context.getRemoteObject(
					CommandBroker.class,
					true);
			return broker.getAllResponses();
		} else {
			CommandBroker broker =
				(CommandBroker) context.getRemoteObject(
					CommandBroker.class,
					true);
			return broker.getResponsesForRole(sensorType);
		}
	}

	@Override
	public String getRootI18nKey() {
		return ROOT_KEY;
	}

	@Override
	public Icon getIcon() {
		return ImageManager.getInstance().getSmallIcon(
			ImageManager.ICON_RESPONSE);
	}

	@Override
	public Icon getLargeIcon() {
		return ImageManager.getInstance().getLargeIcon(
			ImageManager.ICON_RESPONSE);
	}

	@Override
	public PushRepositoryItemCommand createPushItemCommand(TabContext context) {
		// The push command is built around the controller the base strategy returns for this
		// context.
		return new PushResponseCommand(getController(context));
	}

	@Override
	public RepositoryItem createEmptyRepositoryItem() {
		return new Response();
	}

	@Override
	public RepositoryItem getAppliedItem(
		TabContext context,
		SensorInfo sensorInfo)
		throws ServiceException {
		// A last response id of 0 is treated as none applied: null is returned without a remote
		// call. Any other id is rewrapped as a new Integer for the lookup.
		if (sensorInfo.getLastResponseId().intValue() == 0)
			return null;
		CommandBroker broker =
			(CommandBroker) context.getRemoteObject(CommandBroker.class, true);
		return broker.getResponseFromID(
			new Integer(sensorInfo.getLastResponseId().intValue()));
	}
}
