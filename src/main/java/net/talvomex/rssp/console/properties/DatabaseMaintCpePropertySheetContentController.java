/*
 * Controller for the database maintenance property sheet, which fetches the database option bytes
 * from the remote GroupBroker off the UI thread and checks them against the local CML repository,
 * offering a resync when they do not match. The bytes are wrapped in one shared ByteArray that the
 * policy data store edits, and a save sends that ByteArray back to the broker. loadData must
 * finish before createPolicyDataStore, because the store is built around the byteArray field.
 * Without the DATABASE_MAINTENANCE permission, buildUI shows an access-denied card instead.
 */
package net.talvomex.rssp.console.properties;

import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;

import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.ByteArrayPolicyDataStore;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.repository.CmlRepositoryResyncDialog;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.CpeSchemaValidator;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Controller for the Database Maintenance property sheet
 */
public class DatabaseMaintCpePropertySheetContentController extends AbstractCpePropertySheetContentController {

	/**
	 * Stays null until loadData's updateUI runs, so isDataLoaded and shouldReloadCpePanel both
	 * stay false until then; the policy store later shares this same instance.
	 */
	private ByteArray byteArray;

	private static final String XML_UTF16_HEADER = "<?xml version='1.0' encoding='UTF-16'?>";

	private static Logger logger = Logger.getLogger(DatabaseMaintCpePropertySheetContentController.class);

	public DatabaseMaintCpePropertySheetContentController(
		String factoryName,
		TabContext context,
		List focusedObjects,
		Element propertySheetDef)
	{
		super(factoryName, context, focusedObjects, propertySheetDef);
		// buildUI is called only after super, so that cardPanel and cardLayout already exist.
		addHelpAction(cardPanel, "policy.database.maintenance");
		buildUI();
	}

	protected void buildUI() {
		// Only the denied case adds a card here, and it is shown under the name "denied".
		if (!context.isPermissionGranted(PermissionUtil.DATABASE_MAINTENANCE)) {
			permissionAllow = false;
			buildAccessDeniedUI(PermissionUtil.DATABASE_MAINTENANCE);
			cardPanel.add("denied", accessDeniedPanel);
			cardLayout.show(cardPanel, "denied");
		}
	}

	protected void initTitle() {
		title = I18n.getInstance().getI18n("iss.properties.databasemaint");
	}

	protected void initIcon() {
		icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_DATABASE_MAINTENANCE);
	}

	public JComponent getView() {
		return cardPanel;
	}

	public NavigationObject getCurrentViewOnScreen() {
		return new DatabaseMaintPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects);
	}

	protected void checkWritePermissions() throws PermissionSecurityException {
		// no write permission check for this page
	}

	protected boolean isDataLoaded() {
		return (byteArray != null);
	}

	protected boolean shouldReloadCpePanel() {
		return (byteArray != null);
	}

	protected void loadData(final AsynchronousCallback asynchronousCallback) {
		context.executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception {
				// This runs on the background side of executeAsynchronous, and its return value is
				// handed to updateUI.
				GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);
				byte[] raw = broker.getDBOptions();

				boolean isOK = CpeSchemaValidator.isCmlRepositoryOkForPolicy(
					this.getClass().getName(),
					raw,
					context.getSiteProtectorRepository().getCmlRepository().getRepositoryPath());
				// When the check fails, a resync dialog is offered, but the raw bytes are still
				// returned whatever the dialog does.
				if (!isOK) {
					CmlRepositoryResyncDialog.resyncCmlRepository(
						(Window) context.getMainWindow(),
						context);
				}

				return raw;
			}

			public void updateUI(Object result) {
				// Once the bytes are wrapped here, isDataLoaded returns true.
				byteArray = new ByteArray((byte[]) result);
				asynchronousCallback.dataLoaded(result);
			}

			public void onException(Throwable e) {
				asynchronousCallback.error(e);
			}
		});
	}

	protected SupportDocumentDataStore createSupportDocumentDataStore() {
		return new NullSupportDocumentDataStore();
	}

	protected PolicyDataStore createPolicyDataStore() {
		// This depends on loadData having set byteArray; before that it passes null.
		return new DatabaseMaintenancePolicyDataStore(context, byteArray);
	}

	class DatabaseMaintenancePolicyDataStore extends ByteArrayPolicyDataStore {
		public DatabaseMaintenancePolicyDataStore(TabContext context, ByteArray byteArray) {
			super(context, byteArray);
		}

		protected String getHeader() {
			return XML_UTF16_HEADER;
		}

		public boolean savePolicy(Policy policy) {
			// The broker call below runs even when the superclass save returns false; a
			// ServiceException shows the error and makes the method return false.
			boolean success = super.savePolicy(policy);
			try {
				GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class, true);
				// The outer controller's byteArray field is sent here, the same instance passed to
				// this store's constructor.
				broker.setDBOptions(byteArray);
			} catch (ServiceException e) {
				context.showError(e);
				success = false;
			}
			return success;
		}
	} //class DatabaseMaintenancePolicyDataStore

	// after saving, give focus back to the CPE panel
	public void save() throws SaveProhibitedException {
		super.save();
		// cpePanel can be null, so focus is only requested when the panel exists.
		if (cpePanel != null) {
			cpePanel.requestFocusInWindow();
		}
	}

}
