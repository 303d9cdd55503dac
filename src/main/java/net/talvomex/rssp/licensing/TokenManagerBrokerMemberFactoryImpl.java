/*
 * Supplies the broker's collaborators from two values fixed at construction: the SMBIOS binary
 * path and a PolicyBroker. Each create call builds a new instance.
 */
package net.talvomex.rssp.licensing;

import java.io.IOException;

import net.talvomex.rssp.remote.interfaces.PolicyBroker;

/**
 * <code>TokenManagerBrokerMemberFactoryImpl</code> provides member objects
 * to the TokenManagerBrokerImpl.  It is an implementation of the Abstract
 * Factory Pattern.
 */
public class TokenManagerBrokerMemberFactoryImpl implements TokenManagerBrokerMemberFactory {
    private String smbiosBinPath;
    private PolicyBroker policyBroker;

    public TokenManagerBrokerMemberFactoryImpl(String smbiosBinPath, PolicyBroker policyBroker) {
        this.smbiosBinPath = smbiosBinPath;
        this.policyBroker = policyBroker;
    }

    /**
     * An IOException from the reader's constructor propagates to the broker's constructor, which
     * only logs it.
     */
    public SMBIOSReader createSMBIOSReader() throws IOException {
        return new SMBIOSReaderImpl(smbiosBinPath);
    }

    public TokensDocumentDAO createTokensDocumentDAO() {
        return new TokensDocumentDAOImpl(policyBroker);
    }
}
