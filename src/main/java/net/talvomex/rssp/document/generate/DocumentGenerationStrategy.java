/*
 * Contract for producing initial policy content per document type: generatePolicy returns named
 * policies bound to a repository, generateGuidPolicy returns a single guid-keyed policy built from
 * caller-supplied data.
 */
package net.talvomex.rssp.document.generate;

import java.util.List;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public interface DocumentGenerationStrategy {
	public abstract List<Policy> generatePolicy(String name, DocumentType docType, PolicyRepository policyRepository) throws Exception;
	public abstract GuidPolicy generateGuidPolicy(DocumentType docType, String guid, Object data, String name) throws Exception;
}
