/*
 * Builds a minimal self-closing XML policy element from the document type's namespace and schema
 * version, encoded as UTF-8. Both generation methods share generatePolicyContent, so named
 * policies and guid policies carry the same empty-document shape. Encoding failures are logged and
 * then rethrown unchanged to the caller.
 */
package net.talvomex.rssp.document.generate;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.GuidPolicy;
import net.talvomex.rssp.entity.GuidPolicyImpl;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;

public class EmptyXmlDocumentGenerationStrategy implements DocumentGenerationStrategy {
	/**
	 * MessageFormat turns each doubled single quote into one literal quote, so the output uses
	 * single-quoted attributes; {0} is the escaped policy name, {1} the namespace, {2} the schema
	 * version.
	 */
	private static final String PATTERN_EMPTY_XML_DOCUMENT = "<policy name=''{0}'' xmlns=''{1}'' schema-version=''{2}.0'' valid=''true'' xmlns:xsi=''http://www.w3.org/2001/XMLSchema-instance''/>";
	
	@Override
	public List<Policy> generatePolicy(String policyName, DocumentType docType, PolicyRepository policyRepository) throws Exception {
		try {
			String policyContent = generatePolicyContent(policyName, docType.getTypeMemento());
			Policy policy = new PolicyImpl(policyRepository, policyName, docType, policyContent.getBytes("UTF-8"));
			return Collections.singletonList(policy);
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(getClass()).error(e);
			throw e;
		}
	}
	
	@Override
	public GuidPolicy generateGuidPolicy(DocumentType docType, String guid, Object data, String policyContent) throws UnsupportedEncodingException {
		try {
			if (policyContent == null) {
				// The last parameter doubles as ready-made content; only when it is null is an
				// empty document generated, with name='' in the root element.
				policyContent = generatePolicyContent("", docType.getTypeMemento());
			}
			return new GuidPolicyImpl(guid, docType, policyContent.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.getLogger(getClass()).error(e);
			throw e;
		}
	}
	
	private String generatePolicyContent(String policyName, DocumentTypeMemento typeMemento) {
		// The policy name is passed through XmlUtil.convertToXml before formatting so it can sit
		// inside the quoted attribute; namespace and version are inserted as given.
		Object[] args = new Object[] {XmlUtil.convertToXml(policyName), typeMemento.getNamespace(), typeMemento.getSchemaVersion()};
		return MessageFormat.format(PATTERN_EMPTY_XML_DOCUMENT, args);
	}
}
