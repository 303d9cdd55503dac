package net.talvomex.rssp.console.command;

import java.util.ArrayList;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Bring Default Server Trace Level.
 */
public class DefaultServerLogLevelAction {

	int appLogLevelIndex;
	int scLogLevelIndex;
	ArrayList logLevels = new ArrayList();

	/**
	 * Creates a Default Server Trace Level Action Object.
	 */
	DefaultServerLogLevelAction(TabContext activeTabContext) {
		super();
		setLogLevels();
		getDefaultValues(activeTabContext);
	}

	private void setLogLevels() {
		// The blank first entry takes index 0, so FATAL through ALL map to indices 1 to 6 in that
		// order. Index positions must stay aligned with whatever list consumes these indices.
		logLevels.add(" ");
		logLevels.add(I18n.getInstance().getI18n("SPTrace.FATAL"));
		logLevels.add(I18n.getInstance().getI18n("SPTrace.ERROR"));
		logLevels.add(I18n.getInstance().getI18n("SPTrace.WARN"));
		logLevels.add(I18n.getInstance().getI18n("SPTrace.INFO"));
		logLevels.add(I18n.getInstance().getI18n("SPTrace.DEBUG"));
		logLevels.add(I18n.getInstance().getI18n("SPTrace.ALL"));
	}

	/**
	 *
	 * Get the Default values of trace levels of Applications and Agents.
	 */
	public void getDefaultValues(TabContext activeTabContext) {

		// On a service error the indices keep their default of 0, which selects the blank entry.
		ArrayList defaultServerLogLevel = new ArrayList();
		try {
			CommandBroker commandBroker = (CommandBroker) activeTabContext
					.getRemoteObject(CommandBroker.class, null);
			defaultServerLogLevel = commandBroker.getDefaultServerTraceLevel();
			getLogLevelIndex(defaultServerLogLevel);
		} catch (ServiceException se) {
			activeTabContext.showError(se);
		}
	}

	/**
	 * Get index of default server log level.
	 *
	 * @param defaultServerLogLevel
	 */
	private void getLogLevelIndex(ArrayList defaultServerLogLevel) {

		// The server list is taken as [SC level, application level]. A level string that does not
		// match a localized name gives -1, and a list shorter than 2 throws.
		scLogLevelIndex = logLevels.indexOf(defaultServerLogLevel.get(0));
		appLogLevelIndex = logLevels.indexOf(defaultServerLogLevel.get(1));
	}

	/**
	 * Returns the index of the default application log level.
	 *
	 * @return
	 */
	public int getDefaultAppLogLevelIndex() {
		return appLogLevelIndex;
	}

	/**
	 * Returns the index of the default SC log level.
	 *
	 * @return
	 */
	public int getDefaultScLogLevelIndex() {

		return scLogLevelIndex;
	}
}
