/*
 * Adapts a stored PolicyVersion to the PolicyDataStore interface. Policy content is read from the
 * version's binary data and written back through a PolicyVersionTransformationHelper. Save As,
 * read-only mode, a policy name and a policy URL are all reported as unavailable.
 */
package net.talvomex.rssp.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.model.Policy;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PolicyObjectPolicyDataStore extends PolicyDataStore {
  private TabContext context;
  private PolicyBroker policyBroker;
  private PolicyVersion policyVersion;

	private PolicyVersionTransformationHelper strategy;

	public PolicyObjectPolicyDataStore(TabContext context, PolicyBroker policyBroker, PolicyVersion policyVersion, PolicyVersionTransformationHelper strategy) {
		this.context = context;
		this.policyBroker = policyBroker;
		this.strategy = strategy;
    this.policyVersion = policyVersion;
	}

	public URL getPolicyUrl() throws ResourceLoadingException {
		// this policy does not stand alone in an xml, nor is there an stylesheet
		return null;
	}

	public String getPolicyName() {
		// built in policies do not support SaveAs, therefor they cannot be assigned a name.
		return null;
	}

  public boolean isPolicyReadOnly(){
    return false;
  }

  public boolean supportsSaveAs(){
    return false;
  }

  public boolean setNewPolicyFromSaveAs(){
    return false;
  }
  public boolean shouldForceSaveAs(){
    return false;
  }

	public InputStream getPolicyStream() throws ResourceLoadingException {
		// Each call wraps the version's current content bytes in a new stream, so every read
		// starts from the first byte.
		return new ByteArrayInputStream(policyVersion.getBinaryData().getContent());
	}

	public boolean savePolicy(Policy policy) {
		try {
			// The base class header is prefixed to the policy XML and encoded as UTF-8. The
			// context serves as the document type resolver, and false means agents are not forced
			// to refresh. Both exception types are shown to the user through the context, and the
			// method then returns false.
			strategy.save(context, policyBroker, policyVersion, (getHeader() + policy.getXml()).getBytes("UTF-8"), false);
			return true;
		} catch (ServiceException e) {
			context.showError(e);
			return false;
		} catch (UnsupportedEncodingException e) {
			context.showError(e);
			return false;
		}
	}
}
