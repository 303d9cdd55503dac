package net.talvomex.rssp.licensing;

import java.io.IOException;

/**
 * <code>TokenManagerBrokerMemberFactory</code> is an Abstract Factory for
 * TokenManagerBroker member objects.
 */
public interface TokenManagerBrokerMemberFactory {
    /**
     * <code>createTokensDocumentDAO</code> returns a TokensDocumentDAO for
     * working with Token objects.
     *
     * @return A TokensDocumentDAO for working with Token objects.
     */
    TokensDocumentDAO createTokensDocumentDAO();
    /**
     * <code>createSMBIOSReader</code> returns a SMBIOSReader for reading
     * the serial number for an appliance.
     *
     * @return A SMBIOSReader for reading the serial number for an appliance.
     */
    SMBIOSReader createSMBIOSReader() throws IOException;
    
}
