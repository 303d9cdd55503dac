/*
 * Keeps the stored license token document, checks the license-management permission and writes
 * audit entries for user-driven changes. Each operation reads the current document through
 * loadTokens, which fetches it from the DAO and, on an appliance, adds the SMBIOS serial number as
 * a token; changes are written back through saveTokens. Downloaded tokens come from the
 * LicenseRequester singleton and are merged into the stored document rather than replacing it. A
 * JMS listener on topic/CommandUpdate reloads tokens when a matching failover job completes. The
 * load-modify-save methods are synchronized on the instance, so these sequences do not interleave
 * with each other on one broker.
 */
package net.talvomex.rssp.licensing;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.entity.FailoverJobStatusUpdate;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.impl.AbstractBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;

/**
 * <code>TokenManagerBrokerImpl</code> provides an implementation for the
 * Service Facade 'TokenManagerBroker' interface.
 * <p/>
 * The <code>TokenManagerBrokerImpl</code> uses members provided by an
 * Abstract Factory.
 */
public class TokenManagerBrokerImpl extends AbstractBroker implements TokenManagerBroker, MessageListener {
    // the schema version passed to the license requester when downloading tokens
    private static final String UPDATE_SVCS_SCHEMA_VERSION = "5.1.0";

    private Logger log = Logger.getLogger(getClass());
    private ServiceFacade facade;
    private JMSReceiver jmsReceiver;
    /**
     * Used only in the constructor to build the DAO and the SMBIOS reader; it is kept after that
     * but not read again.
     */
    private TokenManagerBrokerMemberFactory factory;
    /**
     * Fixed at construction; when false, addSerialNumber leaves every document unchanged and no
     * SMBIOS reader is created.
     */
    private boolean isAppliance;
    /**
     * Stays null when the broker is not on an appliance, or when creating the reader threw before
     * the assignment.
     */
    private SMBIOSReader smbiosReader;
    /**
     * Stays null if the factory throws, because the constructor catches the exception and still
     * finishes.
     */
    private TokensDocumentDAO tokensDocumentDAO;

    /**
     * Constructor method for 'TokenManagerBrokerImpl'.
     *
     * @param facade is the ServiceFacade creating this object.
     * @param factory is the Abstact Factory providing memeber objects
     *                for this object.
     * @param isAppliance whether the broker runs on an appliance.
     */
    public TokenManagerBrokerImpl(ServiceFacade facade, TokenManagerBrokerMemberFactory factory, boolean isAppliance) {
        this.facade = facade;
        this.factory = factory;
        this.isAppliance = isAppliance;

        try {
            // The DAO is created before the SMBIOS reader and the JMS receiver. If either of those
            // later steps fails, the DAO is already set, but the receiver is not started.
            tokensDocumentDAO = factory.createTokensDocumentDAO();
            if (isAppliance) {
                smbiosReader = factory.createSMBIOSReader();
            }


            jmsReceiver = facade.createJMSReceiver();
            // Registers this instance as the listener, so onMessage may be called from the JMS
            // delivery thread as soon as start returns.
            jmsReceiver.start(Collections.singletonList("topic/CommandUpdate"), this);

        } catch (NamingException ne) {
            log.error("NamingException setting up JMS receiver.", ne);
        } catch (JMSException e) {
            log.error("JMSException setting up JMS receiver.", e);
        } catch (IOException e) {
            log.error("Error reading SMBIOS structure.", e);
        } catch (Exception e) {
            // Every failure is only logged, so construction never fails; callers get a broker
            // whose DAO, reader or receiver may be missing.
            log.error("Error constructing TokenManagerBrokerImpl.", e);
        }
    }


    /**
     * This method adds the appliance serial number to the token document as a
     * token.
     * <p/>
     * The serial number is read by the factory provided SMBios reader. It is
     * not added if the broker is not running on an appliance, if no reader is
     * available or if the serial number is empty.
     *
     * @param document is the token document to be modified with the appliance
     *          serial number.
     * @return the document with the serial number added.
     */
    private TokensDocument addSerialNumber(TokensDocument document) {
        // Both loadTokens and importTokensDocument pass documents through here, so the serial
        // number is present in every document this broker returns or saves.
        if(!isAppliance) {
            return document;
        }
        if (smbiosReader == null) {
            return document;
        }
        String serialNumber = smbiosReader.getSerialNumber();
        // An empty serial number adds nothing; a non-empty one is handed to the document's
        // addToken, with false as the second argument.
        if (serialNumber.length() > 0) {
            document.addToken(serialNumber, false);
        }
        return document;
    }

    /**
     * The <code>onMessage</code> method required by the JMS MessageListener
     * interface.
     *
     * @param message the JMS message.
     */
    public void onMessage(Message message) {

        // Messages other than ObjectMessage are ignored without logging.
        if (message instanceof ObjectMessage) {
            try {
                // The context class loader is set before getObject so that the payload classes can
                // be resolved while the object is deserialized.
                SiteProtectorEARContextClassLoader.setContextClassLoader(getClass());
                // A payload that is not an IssMessage throws ClassCastException, which the generic
                // catch below logs.
                IssMessage theMessage = (IssMessage) ((ObjectMessage) message).getObject();
                if (theMessage instanceof FailoverJobStatusUpdate) {
                    FailoverJobStatus status = (FailoverJobStatus) theMessage.getPayload();
                    // Only this one action type, on a completed job, triggers a reload; every
                    // other status update is dropped.
                    if (status.getActionType() == 28) {
                        if (status.isJobCompleted()) {
                            try {
                                if (log.isDebugEnabled()) {
                                    log.debug("Reloading token");
                                }
                                // The reloaded document is not kept here. This call only re-reads
                                // from the DAO, and a failure is logged without reaching the JMS
                                // provider.
                                loadTokens();
                                if (log.isDebugEnabled()) {
                                    log.debug("Reloading token - completed");
                                }
                            } catch (Exception e) {
                                log.error("Exception reloading token from database",
                                        e);
                            }
                        }
                    }
                }
            } catch (JMSException jmse) {
                log.error("JMSException processing JMS message.", jmse);
            } catch (Exception e) {
                log.error("Exception processing JMS message.", e);
            }
        }
    }

    /*
      *
      * (non-Javadoc)
      *
      * @see net.talvomex.rssp.licensing.TokenManagerBroker#importTokensDocument(byte[])
      */
    public synchronized void importTokensDocument(byte[] tokensDocumentBuffer) throws Exception, PermissionSecurityException, InvalidTokensFileException {

        try {
            log.debug("Importing tokens document");
            // The permission check comes before deserialization, so a caller without permission
            // never has the buffer parsed.
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            TokensDocument importedTokensDocument = new TokensDocument();
            boolean isTokenDocumentValid = importedTokensDocument.deserializeTokensDocument(tokensDocumentBuffer, log);
            if (!isTokenDocumentValid) {
                // A buffer that fails to deserialize is rejected before anything is saved; the
                // stored document stays as it was.
                throw new InvalidTokensFileException(null);
            }
            // The imported document replaces the stored one entirely; with the serial number added
            // first, an appliance import keeps that token.
            saveTokens(addSerialNumber(importedTokensDocument));
            log.info("Entitlements document imported");

            // add an entry to the audit table indicating this event
            HashMap map = new HashMap();
            // The audit entry is written only after a successful save, with an empty detail map.
            AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKENS_IMPORT, map);
        } catch (Exception e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.ImportTokens"), e);
            // Every exception, including the permission and invalid-file ones, is logged under the
            // import message and rethrown unchanged.
            throw e;
        }
    }

    /*
    *
    * (non-Javadoc)
    *
    * @see net.talvomex.rssp.licensing.TokenManagerBroker#exportTokensDocument()
    */
    public synchronized byte[] exportTokensDocument() throws Exception, PermissionSecurityException {
        try {
            log.debug("Exporting tokens document");
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            // Exports the document as loadTokens returns it, so on an appliance the serialized
            // bytes include the serial number token.
            byte[] tokenBytes = loadTokens().serializeTokensDocument();

            // add an entry to the audit table indicating this event
            HashMap map = new HashMap();
            AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKENS_EXPORT, map);
            log.info("Tokens document exported");

            return tokenBytes;
        } catch (Exception e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.ExportTokens"), e);
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#getTokens()
     */
    public TokensDocument getTokens() throws ServiceException, Exception {
        try {
        	PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
        	return getTokensUnchecked();
        } catch (OperationFailedException e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.GetTokens"), e);
			throw e;
		}
    }
    
    
    /**
     * An internal method to load tokens document without any security checks.
     * @return TokensDocument
     * @throws Exception
     */
    public TokensDocument getTokensUnchecked() throws Exception{
    	// This method is not synchronized itself, but loadTokens is, so the read still holds the
    	// instance lock.
    	TokensDocument tokens = loadTokens();
    	return tokens;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#updateTokens(net.talvomex.rssp.licensing.TokensDocument)
     */
    public synchronized TokensDocument updateTokens(TokensDocument newTokens) throws Exception {
        // No permission check is made here, unlike the other mutating methods.
        TokensDocument currentTokens = getTokensUnchecked();

        log.debug("Updating tokens");

        for (Iterator i = newTokens.getTokens().iterator(); i.hasNext();) {
            Token t = (Token) i.next();
            // Each incoming token is passed to updateToken on the stored document, so the stored
            // document decides how a matching token changes; the result is saved once after the
            // loop.
            currentTokens.updateToken(t);
        }
        saveTokens(currentTokens);
        log.info("tokens updated");
        return currentTokens;
    }

    /**
     * Download new tokens using the userName \ password combination.
     * Current tokens will not be deleted but only new tokens added if they are
     * not already found. The error code and message of the download are stored
     * in the current tokens document.
     * First load the current tokens, then attempt to download tokens. Each
     * downloaded token is added to the current tokens, which are then saved.
     * An audit entry is recorded for each token that was added.
     */
    public synchronized TokensDocument addTokens(String userName, String password, Boolean bypassCache) throws ServiceException, Exception, LicenseRequesterJNIException,
        CommsRetryLimitExceededException {
        try {
            // The password is never logged; only a mask appears in the debug line.
            log.debug("Adding new token (Username: " + userName + "Password: ****, Bypass Cache: " + bypassCache + ")");
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            TokensDocument currentTokens = loadTokens();

            LicenseRequester licenseRequester = LicenseRequester.getInstance();
            // bypassCache is unboxed by the conditionals, so it must not be null. True sends the
            // no-cache client string plus a second value of "Application Server"; false sends
            // "Application Server" and null.
            TokensDocument additionalTokensDocument = licenseRequester.downloadTokens(UPDATE_SVCS_SCHEMA_VERSION, userName, password, null, bypassCache ? "Application Server - SITEPROTECTOR_CORE_NOCACHE"
                : "Application Server", bypassCache ? "Application Server" : null);
            // The download's error code and message overwrite those on the stored document even
            // when no tokens are added, so getTokenComplianceMessages reports the latest download
            // result.
            currentTokens.setErrorCode(additionalTokensDocument.getErrorCode());
            currentTokens.setErrorMsg(additionalTokensDocument.getErrorMsg());

            Vector tokensToAudit = new Vector();
            for (Iterator i = additionalTokensDocument.getTokens().iterator(); i.hasNext();) {
                Token t = (Token) i.next();
                // Only tokens that addToken reports as newly added are queued for auditing;
                // duplicates are skipped.
                if (currentTokens.addToken(t)) {
                    tokensToAudit.add(t.getToken());
                }
            }
            // The merged document is saved before any audit entries are written, so a failed save
            // leaves no audit trail for the download.
            saveTokens(currentTokens);

            // add an entry for each token added to audit table
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            HashMap map = new HashMap();
            for (Iterator i = tokensToAudit.iterator(); i.hasNext();) {
                // The same map and key are reused on each pass, so each put replaces the previous
                // token; each audit call carries the one token from the current iteration.
                map.put(bundle.getString("Audit.TokenAdded"), i.next());
                AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKEN_ADD, map);
            }
            log.info("token added");

            return currentTokens;
        } catch (LicenseRequesterJNIException e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.AddTokens"), e);
            // This single JNI error code is turned into CommsRetryLimitExceededException; any
            // other code rethrows the original exception.
            if (e.getErrorCode() == 1197015077) {
                throw new CommsRetryLimitExceededException(null);
            } else {
                throw e;
            }
        } catch (OperationFailedException e) {
			// Exceptions other than the two caught types propagate without being logged here.
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.AddTokens"), e);
			throw e;
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#addTokens(java.lang.String, java.lang.Boolean)
     */
    public synchronized TokensDocument addTokens(String ocnid, Boolean bypassCache) throws ServiceException, Exception, LicenseRequesterJNIException, CommsRetryLimitExceededException {

        try {
            log.debug("Adding new token (OCNID: " + ocnid + "Bypass Cache: " + bypassCache + ")");
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            TokensDocument currentTokens = loadTokens();

            LicenseRequester licenseRequester = LicenseRequester.getInstance();
            // Same download as the user-name variant, but it identifies the account by the OCN id
            // alone and passes null for user name and password.
            TokensDocument additionalTokensDocument = licenseRequester.downloadTokens(UPDATE_SVCS_SCHEMA_VERSION, null, null, ocnid, bypassCache ? "Application Server - SITEPROTECTOR_CORE_NOCACHE"
                : "Application Server", bypassCache ? "Application Server" : null);
            currentTokens.setErrorCode(additionalTokensDocument.getErrorCode());
            currentTokens.setErrorMsg(additionalTokensDocument.getErrorMsg());

            for (Iterator i = additionalTokensDocument.getTokens().iterator(); i.hasNext();) {
                Token t = (Token) i.next();
                // Unlike the user-name variant, the addToken result is ignored here and no audit
                // entries are written for the added tokens.
                currentTokens.addToken(t);
            }
            saveTokens(currentTokens);
            log.info("token added");

            return currentTokens;
        } catch (LicenseRequesterJNIException e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.AddTokens"), e);
            if (e.getErrorCode() == 1197015077) {
                throw new CommsRetryLimitExceededException(null);
            } else {
                throw e;
            }
        } catch (OperationFailedException e) {
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.AddTokens"), e);
			throw e;
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#addToken(java.lang.String)
     */
    public synchronized Boolean addToken(String token) throws ServiceException, Exception {
        try {
            log.debug("Adding new token (Token: " + token + ")");
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            TokensDocument currentTokens = loadTokens();
            // The stored document decides whether the token counts as new; a false result skips
            // the save and the audit entry.
            Boolean isTokenAdded = currentTokens.addToken(token);
            // isTokenAdded is unboxed here, so a null result from addToken would throw
            // NullPointerException.
            if (isTokenAdded) {
                saveTokens(currentTokens);
                log.info("token added");

                // add an entry to audit table
                ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
                HashMap map = new HashMap();
                map.put(bundle.getString("Audit.TokenAdded"), token);
                AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKEN_ADD, map);
            }

            return isTokenAdded;
        } catch (OperationFailedException e) {
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.AddTokens"), e);
			throw e;
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#removeToken(java.lang.String)
     */
    public synchronized Boolean removeToken(String token) throws ServiceException, Exception {
        try {
            log.debug("Removing token (Token: " + token + ")");
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
            TokensDocument currentTokens = loadTokens();
            // Nothing is saved or audited when the document reports that the token was not
            // removed.
            Boolean isTokenRemoved = currentTokens.removeToken(token);
            if (isTokenRemoved) {
                saveTokens(currentTokens);
                log.info("token removed");

                // add entry to audit table
                ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
                HashMap map = new HashMap();
                map.put(bundle.getString("Audit.TokenRemoved"), token);
                AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKEN_DELETE, map);
            }

            return isTokenRemoved;
        } catch (OperationFailedException e) {
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.RemoveTokens"), e);
			throw e;
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#editToken(java.lang.String, java.lang.Integer)
     */
    public synchronized String editToken(String token, Integer index) throws ServiceException, Exception {
        try {
            log.debug("Editing token (Token: " + token + ", Index: " + index + ")");
            // The document is loaded before the permission check, so a load failure is reported
            // even to a caller without permission.
            TokensDocument currentTokens = loadTokens();
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);

            // get original value
            String previousToken = currentTokens.getToken(index).getToken();

            currentTokens.setToken(index, token);
            saveTokens(currentTokens);
            log.info("token edited");

            // add entry to audit table
            ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
            HashMap map = new HashMap();
            map.put(bundle.getString("Audit.TokensPreviousValue"), previousToken);
            map.put(bundle.getString("Audit.TokensUpdatedValue"), token);
            AuditManager.addAuditEntry(AuditConstant.ONETRUST_TOKEN_UPDATE, map);
            // Returns the argument as given, not a value read back from the saved document.
            return token;
        } catch (OperationFailedException e) {
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.EditTokens"), e);
			throw e;
		}
    }

    /*
     * (non-Javadoc)
     *
     * @see net.talvomex.rssp.licensing.TokenManagerBroker#getTokenComplianceMessages()
     */
    public synchronized TokenComplianceMessages getTokenComplianceMessages() throws OperationFailedException, ServiceException, Exception {

        try {
            PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);

            TokenComplianceMessages messages = new TokenComplianceMessages();
            TokensDocument currentTokens = loadTokens();
            // A code of zero means no message. The document-level entry is added first, then one
            // entry per token with a non-zero code, in the document's token order.
            long errorCode = currentTokens.getErrorCode();

            // get error messages contained in token document
            if (errorCode != 0) {
                messages.addAdditionalMessage(new TokenMessage(errorCode, currentTokens.getErrorMsg(), getErrorCodeCategory(errorCode)));
            }

            // get error messages contained in each token
            for (Iterator i = currentTokens.getTokens().iterator(); i.hasNext();) {
                Token t = (Token) i.next();
                errorCode = t.getErrorCode();
                if (errorCode != 0) {
                    messages.addAdditionalMessage(new TokenMessage(errorCode, t.getErrorMsg(), getErrorCodeCategory(errorCode)));
                }
            }

            return messages;
        } catch (OperationFailedException e) {
			log.error(new LocalizedMessage("TokenManagerBrokerImpl.GetTokensComplianceMessages"), e);
			throw e;
		}
    }

    /**
     * @param errorCode
     * @return the severity bits of an error code
     */
    private int getErrorCodeCategory(long errorCode) {
        // Takes bits 30 and 31 of the code. For example, 0xC0000001 shifted right by 30 gives 3,
        // which matches TokenMessage.ERROR_MSG, and 0x80000005 gives 2 (WARNING_MSG); codes with
        // neither bit set give 0, which matches no TokenMessage category.
        long severityBits = (errorCode >> 30) & 0x03;
        return (int) severityBits;
    }

    /**
     * Loads token.
     *
     * @return TockenDocument
     * @throws Exception
     */
    private synchronized TokensDocument loadTokens() throws Exception {

        try {
            // Every read goes to the DAO; no document is cached, so each call returns a fresh copy
            // with the serial number applied.
            return addSerialNumber(tokensDocumentDAO.loadTokens());
        } catch (Exception e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.LoadTokens"), e);
            throw e;
        }
    }

    /**
     * Saves the given tokenDocument
     *
     * @param tokenDocument
     * @throws Exception
     */
    private synchronized void saveTokens(TokensDocument tokenDocument) throws Exception {
        try {
            // Writes the whole document through the DAO; failures are logged and rethrown so
            // callers skip their audit entries.
            tokensDocumentDAO.saveTokens(tokenDocument);
        } catch (Exception e) {
            log.error(new LocalizedMessage("TokenManagerBrokerImpl.SaveTokens"), e);
            throw e;
        }
    }

    /**
     * Shutdown hook, called by the facade.
     *
     */
    public void shutdown() {
       	// getInstance itself can throw LicenseRequesterJNIException; in that case, or if
       	// releaseWaiters fails, the error is only logged and shutdown still returns normally.
       	try {
       		LicenseRequester licenseRequester = LicenseRequester.getInstance();
       		// Releases threads waiting inside the license requester so that shutdown is not held
       		// up by a pending download.
       		licenseRequester.releaseWaiters();
       	} catch (LicenseRequesterJNIException lre) {
       		log.error(lre.getMessage(), lre);
       	}

    }


}
