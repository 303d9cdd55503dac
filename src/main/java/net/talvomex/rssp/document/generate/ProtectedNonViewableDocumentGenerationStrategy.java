/*
 * Creates one fresh asymmetric key pair per call and stores its two halves as two policies with
 * the same name. The public key goes under the given document type, and the private key under a
 * derived type whose namespace has "/priv" appended. Guid policies are not supported.
 */
package net.talvomex.rssp.document.generate;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

import javax.naming.OperationNotSupportedException;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.security.key.AgentAsymmetricKeyFactory;

import org.apache.log4j.Logger;

public class ProtectedNonViewableDocumentGenerationStrategy implements DocumentGenerationStrategy {
	private static final String EXTENSION_PRIVATE = "/priv";

	@Override
	public List<Policy> generatePolicy(String name, DocumentType docType, PolicyRepository policyRepository) throws Exception {
		try {
			// Both policies must come from this single pair so that the public and private
			// documents match each other.
			KeyPair keyPair = AgentAsymmetricKeyFactory.generateKey();
			List<Policy> policies = new ArrayList<Policy>();
			policies.add(new PolicyImpl(policyRepository, name, docType, AgentAsymmetricKeyFactory.encodePublic(keyPair)));
			// The private half is filed under a separate document type, so it is stored apart from
			// the public one.
			policies.add(new PolicyImpl(policyRepository, name, getPrivateDocumentType(docType), AgentAsymmetricKeyFactory.encodePrivate(keyPair)));
			return policies;
		} catch (GeneralSecurityException e) {
			Logger.getLogger(getClass()).error(e);
			throw e;
		}
	}
	
	private DocumentType getPrivateDocumentType(DocumentType docType) {
		// Example: a namespace "N" becomes "N/priv"; the rest of the type is produced by
		// cloneForNamespace.
		return docType.cloneForNamespace(docType.getTypeMemento().getNamespace() + EXTENSION_PRIVATE);
	}
	
	@Override
	public GuidPolicy generateGuidPolicy(DocumentType docType, String guid, Object data, String name) throws Exception {
		throw new OperationNotSupportedException();
	}

}
