/*
 * Policy data store backed by a GuidPolicy that is read and written through the remote
 * PolicyBroker. getPolicyStream loads the binary content lazily, swaps in the broker's copy, and
 * localizes the XML through the sensor and XPaths when a sensor is set. savePolicy writes the
 * header plus the policy XML as UTF-8 and keeps the policy the broker returns. The store offers no
 * URL or name, does not support save-as and is never read-only.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class GuidPolicyDataStore extends PolicyDataStore {
  private TabContext context;
  private GuidPolicy guidPolicy;
private Sensor sensorType;
private String[] xpaths;

  public GuidPolicyDataStore(TabContext context, GuidPolicy guidPolicy, Sensor sensorType, String[] xpaths) {
    this.sensorType = sensorType;
	this.guidPolicy = guidPolicy;
    this.context = context;
    this.xpaths = xpaths;
  }

  public URL getPolicyUrl() throws ResourceLoadingException {
    return null;
  }

  public String getPolicyName() {
    return null;
  }

  public boolean isPolicyReadOnly() {
    return false;
  }

  public boolean supportsSaveAs() {
    return false;
  }

  public boolean setNewPolicyFromSaveAs() {
    return false;
  }

  public boolean shouldForceSaveAs() {
    return false;
  }

  public InputStream getPolicyStream() throws ResourceLoadingException {
    try {
      // The remote load happens only once; the field is replaced below, so later calls reuse the
      // loaded content.
      if (!guidPolicy.isBinaryDataLoaded()) {
        PolicyBroker broker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class);
        guidPolicy = broker.loadBinaryData(guidPolicy);
      }
      byte[] content = guidPolicy.getBinaryData().getContent();

      // Without a sensor the stored bytes are returned unchanged.
      if(sensorType != null)
    	  content = sensorType.localizeXml(content,xpaths);
      return new ByteArrayInputStream(content);

    } catch (ServiceException e) {
      // Broker failures reach the caller as ResourceLoadingException, with the service message
      // used for both text fields.
      throw new ResourceLoadingException(e.getMessage(), e.getMessage(), e);
    }
  }

  public boolean savePolicy(Policy policy) {
    // Invalid policies are refused without any remote call.
    if (!policy.isValid()) {
      return false;
    }
    try {
      // The base class's header goes in front of the generated XML before both are encoded as
      // UTF-8.
      guidPolicy.setContent((getHeader() + policy.getXml()).getBytes("UTF-8"));

      PolicyBroker broker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class);
      // Keeps the broker's returned policy so later loads and saves work on the server's version.
      guidPolicy = broker.saveGuidPolicy(guidPolicy);
      return true;

    } catch (UnsupportedEncodingException e) {
      // Errors are shown to the user and reported as a failed save rather than thrown.
      context.showError(e);
      return false;

    } catch (ServiceException e) {
      context.showError(e);
      return false;
    }
  }

}
