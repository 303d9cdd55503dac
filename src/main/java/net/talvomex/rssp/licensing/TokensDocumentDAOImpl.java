/*
 * Keeps the customer tokens document as two global policies, one per namespace, and keeps them in
 * step. loadTokens reads both, and when they differ it writes the deprecated-namespace content,
 * serialized in the current schema, into the current policy as a new version, then returns the
 * reloaded current document. saveTokens calls loadTokens first, so it may already write once, and
 * then writes the given document to both policies unless it equals the stored one.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

import org.apache.log4j.Logger;

/**
 * A tokens document DAO.
 */
public class TokensDocumentDAOImpl
    implements TokensDocumentDAO
{
    private static final String DEPRICATED_TOKENS_DOCUMENT_SCHEMA_VERSION = "1.0";
    /**
     * Both memento keys carry the same version string and differ only by namespace.
     */
    private static final DocumentTypeMemento DEPRICATED_TOKENS_DOCUMENT_TYPE = new DocumentTypeMemento(TokensDocument.DEPRICATED_NAME_SPACE, DEPRICATED_TOKENS_DOCUMENT_SCHEMA_VERSION);

    private static final String TOKENS_DOCUMENT_SCHEMA_VERSION = "1.0";
    private static final DocumentTypeMemento TOKENS_DOCUMENT_TYPE = new DocumentTypeMemento(TokensDocument.NAME_SPACE, TOKENS_DOCUMENT_SCHEMA_VERSION);

    private Logger log = Logger.getLogger(getClass());
    private PolicyBroker policyBroker;

    /**
     * Constructor.
     * @param policyBroker the policy broker query interface used to access tokens.
     */
    public TokensDocumentDAOImpl(PolicyBroker policyBroker) {
        this.policyBroker = policyBroker;
    }

    /**
     * Load the tokens document.
     * @return the tokens document.
     */
    public TokensDocument loadTokens()
        throws Exception
    {
        // migrate to use current domain namespace for tokens document
        TokensDocument depricatedTokensDocument = loadDepricatedTokensDocument();
        TokensDocument currentTokensDocument = loadCurrentTokensDocument();
        // The deprecated document wins any difference: if the deprecated policy holds tokens A and
        // B while the current one holds none, the current policy gets a new version with A and B
        // under the current namespace and is read again.
        if (!currentTokensDocument.equals(depricatedTokensDocument)) {
            saveTokensDocument(getTokenGlobalObject(), depricatedTokensDocument.serializeTokensDocument());
            currentTokensDocument = loadCurrentTokensDocument();
        }

        return currentTokensDocument;
    }

    /**
     * Save the specified document as the new tokens document.
     * @param tokenDocument the document to save.
     */
    public void saveTokens(TokensDocument tokenDocument)
        throws Exception
    {
       // Skips both writes when nothing changed; the loadTokens call here may already have copied
       // the deprecated content across.
       if (loadTokens().equals(tokenDocument)) { return; }

       // have the policy that is current for both token document namespaces
       // updated since the docs might be different
       saveTokensDocument(getDepricatedTokenGlobalObject(), tokenDocument.depricatedSerializeTokensDocument());
       saveTokensDocument(getTokenGlobalObject(), tokenDocument.serializeTokensDocument());
    }

    private Policy getDepricatedTokenGlobalObject()
        throws ServiceException
    {
        return policyBroker.getGlobalObject(DEPRICATED_TOKENS_DOCUMENT_TYPE);
    }

    private Policy getTokenGlobalObject()
        throws ServiceException
    {
        return policyBroker.getGlobalObject(TOKENS_DOCUMENT_TYPE);
    }

    private TokensDocument loadDepricatedTokensDocument()
        throws Exception
    {
        Policy policy = getDepricatedTokenGlobalObject();

        TokensDocument tokensDocument = new TokensDocument();
        // When the latest version has no loaded binary data, or deserialization returns false
        // without touching the object, the default document with code 0, empty strings and no
        // tokens is returned, and two such results compare equal.
        if (policy.getLatestVersion().isBinaryDataLoaded()) {
            tokensDocument.depricatedDeserializeTokensDocument(policy.getLatestVersion().getBinaryData().getContent(), log);
        }

        return tokensDocument;
    }

    private TokensDocument loadCurrentTokensDocument()
        throws Exception
    {
        Policy policy = getTokenGlobalObject();

        TokensDocument tokensDocument = new TokensDocument();
        if (policy.getLatestVersion().isBinaryDataLoaded()) {
            tokensDocument.deserializeTokensDocument(policy.getLatestVersion().getBinaryData().getContent(), log);
        }

        return tokensDocument;
    }

   private void saveTokensDocument(Policy policy, byte[] policyContent)
       throws Exception
   {
       if (policyContent != null) {
            // The new version is built from the latest version and its version number; null
            // content writes nothing.
            PolicyVersion newVersion = policy.getLatestVersion().createNextVersion(policy.getLatestVersion().getVersion());

            newVersion.setContent(policyContent);

            // save the new version of the policy
            policyBroker.savePolicyVersion(newVersion, false, null).getPolicy();
        }
    }
}
