package net.talvomex.rssp.console.properties;

import java.io.IOException;
import java.util.List;

import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.BinaryDataPolicyDataStore;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.jdom.Element;

/**
 * Property sheet that edits an agent's properties file in the policy editor. Subclasses turn the
 * agent's file into the editor's XML when it is downloaded and back when it is uploaded; this
 * class loads it, checks the user may edit the agent's properties and uploads it on save.
 */
public abstract class CommonCpePropertySheetContentController extends AbstractCpePropertySheetContentController {

	/**
	 * The downloaded properties, as XML; null until loaded.
	 */
	protected BinaryData binaryDataObject;

	public CommonCpePropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertySheetDef) {
		super(factoryName, context, focusedObjects, propertySheetDef);
	}

	protected SensorInfo getSensorInfo() {
		return (SensorInfo) focusedObjects.get(0);
	}

	/**
	 * Reads the agent's properties file and returns it converted to the editor's XML.
	 */
	public abstract BinaryData downloadPropertiesFile() throws ServiceException, IOException;

	/**
	 * Fetches the files the editor needs for this agent type.
	 */
	public abstract void downloadPrerequisites() throws ServiceException;

	/**
	 * Converts the edited XML back and sends it to the agent.
	 */
	public abstract void uploadPropertiesFile(BinaryData binaryDataObject) throws Exception;

	/**
	 * The same permission the agent's "edit properties" action asks for.
	 */
	protected void checkWritePermissions() throws PermissionSecurityException {
		SensorInfo sensorInfo = getSensorInfo();
		AclPermission permission = ((Sensor) sensorInfo.getRole()).getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.agent.editProperties");
		if (!context.isPermissionGranted(permission, sensorInfo.getHost())) {
			throw new PermissionSecurityException(sensorInfo.getSensorName(), permission);
		}
	}

	protected boolean isDataLoaded() {
		return binaryDataObject != null;
	}

	protected boolean shouldReloadCpePanel() {
		return binaryDataObject != null;
	}

	protected void loadData(final AsynchronousCallback asynchronousCallback) {
		context.executeAsynchronous(new AsynchronousCall() {
			public Object execute() throws Exception {
				downloadPrerequisites();
				return downloadPropertiesFile();
			}

			public void updateUI(Object result) {
				binaryDataObject = (BinaryData) result;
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

	/**
	 * The editor saves into the downloaded data, which is then uploaded to the agent.
	 */
	protected PolicyDataStore createPolicyDataStore() {
		return new BinaryDataPolicyDataStore(context, binaryDataObject) {
			public boolean savePolicy(Policy policy) {
				boolean success = super.savePolicy(policy);
				if (success) {
					try {
						uploadPropertiesFile(binaryDataObject);
					} catch (Exception e) {
						context.showError(e);
						success = false;
					}
				}
				return success;
			}
		};
	}
}
