package net.talvomex.rssp.licensing;

/**
 * A tokens document DAO.
 */
public interface TokensDocumentDAO
{
    /**
     * Load the tokens document.
     * @return the tokens document.
     * @throws Exception
     */
    TokensDocument loadTokens()
        throws Exception;

    /**
     * Save the specified document as the new tokens document.
     * @param document the document to save.
     * @throws Exception
     */
    void saveTokens(TokensDocument document)
        throws Exception;

}
