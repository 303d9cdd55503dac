/*
 * Produces one policy whose content is a newly generated symmetric key from
 * AgentSymmetricKeyFactory, and logs and rethrows security failures. Guid policies are not
 * supported by this strategy.
 */
package net.talvomex.rssp.document.generate;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;

import javax.naming.OperationNotSupportedException;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.security.key.AgentSymmetricKeyFactory;

import org.apache.log4j.Logger;

public class ProtectedViewableDocumentGenerationStrategy implements DocumentGenerationStrategy {
	
	@Override
	public List<Policy> generatePolicy(String name, DocumentType docType, PolicyRepository policyRepository) throws Exception {
		try {
			// A new key is generated on every call, so repeated generation for the same name
			// yields different content.
			Policy policy = new PolicyImpl(policyRepository, name, docType, AgentSymmetricKeyFactory.generateKey());
			return Collections.singletonList(policy);
		} catch (GeneralSecurityException e) {
			Logger.getLogger(getClass()).error(e);
			throw e;
		}
	}
	
	@Override
	public GuidPolicy generateGuidPolicy(DocumentType docType, String guid, Object data, String name) throws Exception {
		throw new OperationNotSupportedException();
	}

}
