/*
 * No-op strategy: generatePolicy yields no policies and generateGuidPolicy is rejected with
 * OperationNotSupportedException.
 */
package net.talvomex.rssp.document.generate;

import java.util.Collections;
import java.util.List;

import javax.naming.OperationNotSupportedException;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class NullDocumentGenerationStrategy implements DocumentGenerationStrategy {

	@Override
	public List<Policy> generatePolicy(String name, DocumentType docType, PolicyRepository policyRepository) throws Exception {
		// Callers that iterate the result simply create nothing for this document type.
		return Collections.emptyList();
	}

	@Override
	public GuidPolicy generateGuidPolicy(DocumentType docType, String guid, Object data, String name) throws Exception {
		throw new OperationNotSupportedException();
	}

}
