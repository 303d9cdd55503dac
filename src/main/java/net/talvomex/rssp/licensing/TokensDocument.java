package net.talvomex.rssp.licensing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Customer tokens document, serializable to and from the CustomerTokens XML schema.
 */
public class TokensDocument
    implements Serializable
{
    /**
     * Holds one tokens response: the response-level code, text and ids, plus the Token list that
     * is written as one token-info element each.
     */
    private long    m_errorCode;
    private String  m_errorMsg;
    private String  m_requestId;
    private String  m_agentId;
    /**
     * The list holds Token objects only; lookups compare token strings trimmed and
     * case-insensitively, so "ABC" and " abc " count as the same token.
     */
    private Vector  m_tokens = null;

    //URLs and schema locations for your schemas
    public static final String DEPRICATED_NAME_SPACE = "http://www.talvomex.net/cml/Common/CustomerTokens";
    public static final String DEPRICATED_SCHEMA_LOCATION = "./schemas/cml/Common/CustomerTokens/CustomerTokens1_0_0.xsd";
    public static final String NAME_SPACE = "http://www.talvomex.net/cml/CommonDocuments/CustomerTokens";
    public static final String SCHEMA_LOCATION = "./schemas/cml/CommonDocuments/CustomerTokens/CustomerTokens1_0_0.xsd";

    //Constants that specify the elements, attributes and attribute values to parse
    private static final String POLICY_ELEMENT = "policy";
    private static final String TOKENS_RESPONSE_ELEMENT = "tokens-response";
    private static final String TOKEN_INFO_ELEMENT = "token-info";

    private static final String REQUEST_ID_ATTRIBUTE = "request-id";
    private static final String AGENT_ID_ATTRIBUTE = "agent-id";
    private static final String CODE_ATTRIBUTE = "code";
    private static final String TEXT_ATTRIBUTE = "text";
    private static final String TOKEN_ATTRIBUTE = "token";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String COMPANY_ATTRIBUTE = "company";

    /**
     * Default constructor.
     */
    public TokensDocument() {
        m_errorCode = 0;
        m_errorMsg = "";
        m_requestId = "";
        m_agentId = "";
        // Empty strings rather than null, so equals() and serialization work on a freshly built
        // document.
        m_tokens = new Vector();
    }

    /**
     * Constructor for creation.
     * @param errorCode a numeric error code, used to indicate no errors, or one of a shared set of errors.
     * @param errorMsg a string describing the error or success associated with the activation request.
     * @param requestId the request identifier from the customer cookie_loc policy associated with the request.
     * @param agentId the agent identifier from the customer cookie_loc policy associated with the request.
     * @param tokens a list of tokens associated with the activation request.
     */
    public TokensDocument(long errorCode, String errorMsg, String requestId, String agentId, Vector tokens) {
        m_errorCode = errorCode;
        m_errorMsg = errorMsg;
        m_requestId = requestId;
        m_agentId = agentId;
        // Copies the passed Vector so later changes to the caller's list do not reach this
        // document; a null argument throws here.
        m_tokens = new Vector(tokens);
    }

    /**
     * Copy constructor.
     * @param tokensDocument the TokensDocument object to copy values from.
     */
    public TokensDocument(TokensDocument tokensDocument) {
        m_errorCode = tokensDocument.getErrorCode();
        m_errorMsg = tokensDocument.getErrorMsg();
        m_requestId = tokensDocument.getRequestId();
        m_agentId = tokensDocument.getAgentId();

        Vector tokens = tokensDocument.getTokens();
        if (tokens == null) {
            m_tokens = null;
        }
        else {
            // A new Vector with the same Token instances, so the two documents share Token objects
            // but not the list.
            m_tokens = new Vector(tokens);
        }
    }

    /**
     * A numeric error code, used to indicate no errors, or one of a shared set of errors.
     */
    public long getErrorCode() {
        return m_errorCode;
    }

    /**
     * A string describing the error or success associated with the activation request.
     */
    public String getErrorMsg() {
        return m_errorMsg;
    }

    /**
     * The request identifier from the customer cookie_loc policy associated with the request.
     */
    public String getRequestId() {
        return m_requestId;
    }

    /**
     * The agent identifier from the customer cookie_loc policy associated with the request.
     */
    public String getAgentId() {
        return m_agentId;
    }

    /**
     * The tokens associated with the request.
     * @return List of Token objects.
     */
    public Vector getTokens() {
        // Returns the live list, so changes made through it change this document.
        return m_tokens;
    }

    /**
     * A numeric error code, used to indicate no errors, or one of a shared set of errors.
     */
    public void setErrorCode(long errorCode) {
        m_errorCode = errorCode;
    }

    /**
     * A string describing the error or success associated with the activation request.
     */
    public void setErrorMsg(String errorMsg) {
        m_errorMsg = errorMsg;
    }

    /**
     * The request identifier from the customer cookie_loc policy associated with the request.
     */
    public void setRequestId(String requestId) {
        m_requestId = requestId;
    }

    /**
     * The agent identifier from the customer cookie_loc policy associated with the request.
     */
    public void setAgentId(String agentId) {
        m_agentId = agentId;
    }

    /**
     * The list of tokens associated with the request.
     */
    public void setTokens(Vector tokens) {
      // Stores the Vector as given, without copying, so the caller and this document share it
      // afterwards.
      m_tokens = tokens;
    }

    /**
     * @return true if a token object of the same token string value as the parameter token object currently exists, false otherwise
     */
    private boolean isTokenDuplicate(Token token) {
        // A duplicate means equal after trimming, ignoring case; see getToken(String).
        Token x = getToken(token.getToken());
        if (x == null) {
           return false;
        }
        else {
           return true;
        }
    }

    /** Update a TokensDocument according to a new Token value
     * @param token The Token object structure whose value will be used
     * to update the related TokensDocument.
     */
    public void updateToken(Token token) {
        Token t;
        for (int i = 0; i < getTokens().size(); i++) {
            t = (Token)getTokens().get(i);
            // Only the stored value is trimmed here; the passed value is not, so " abc" will not
            // match "abc".
            if (t.getToken().trim().equalsIgnoreCase(token.getToken())) {
                // Replacing in place keeps the token's position in the list and in serialized
                // output.
                getTokens().setElementAt(token, i); // replace the old token instance with the passed one at the correct ordinal
                // The removable flag always comes from the existing token, so an update can never
                // make a locked token removable.
                token.setRemovable(t.getRemovable()); // don't use the passed in value
                break; // stop walking the vector
            }
        }
    }

    /**
     * Add a token to the list.
     */
    public boolean addToken(Token token) {
        // A duplicate is not appended twice; it replaces the existing entry and the call returns
        // false.
        if (!isTokenDuplicate(token)) {
           m_tokens.add(token);
           return true;
        }
        else {
            // otherwise replace the existing token with the passed in one
            updateToken(token);
            return false;
        }
    }

    /**
     * Add a token to the list. Removable defaults to true.
     */
    public boolean addToken(String token) {
        return addToken(token, true);
    }

    /**
     * Add a token to the list.
     */
    public boolean addToken(String token, boolean isRemovable) {
        // get the token object if it is here already; not just the string contents
        Token existingTokenObj = getToken(token);
        if (existingTokenObj == null) {
            m_tokens.add(new Token(token, isRemovable));
            return true;
        }
        else {
            // Unlike the other overloads, an existing token keeps its object and only its
            // removable flag changes.
            existingTokenObj.setRemovable(isRemovable); // always change this setting
            return false;
        }
    }

    /**
     * Add a token to the list.
     */
    public boolean addToken(String token, long errorCode, String errorMsg, String login, String name, String company) {
        Token tokenObj = new Token(errorCode, errorMsg, token, login, name, company);
        // A duplicate is ignored and the existing token is left unchanged.
        if (!isTokenDuplicate(tokenObj)) {
           m_tokens.add(tokenObj);
           return true;
        }
        else {
           return false;
        }
    }

    /**
     * Remove the token with the specified value.
     * @param token the token string for the desired Token object.
     * @return boolean flag indicating whether or not the removal was successful. False indicates it was not found.
     * @throws UnmodifiableTokenException if the token is not removable.
     */
    public boolean removeToken(String token) throws UnmodifiableTokenException {
        Token t;
        for (int i = 0; i < getTokens().size(); i++) {
            t = (Token)getTokens().get(i);
            // The argument is not trimmed, so a padded value is reported as not found.
            if (t.getToken().trim().equalsIgnoreCase(token)) {
                if (!t.getRemovable()) {
                    // Nothing is removed when the matching token is locked; the list is unchanged
                    // when this is thrown.
                    throw new UnmodifiableTokenException(null, token);
                }
                getTokens().remove(i);
                return true;
            }
        }
        // token was never found if control flow reaches here.
        return false;
    }

    /**
     * Set the token at the specified index.
     */
    public void setToken(int index, String token) throws UnmodifiableTokenException {
        // An index outside the list throws ArrayIndexOutOfBoundsException from Vector.get.
        Token t = (Token)getTokens().get(index);
        if (!t.getRemovable()) {
            throw new UnmodifiableTokenException(null, t.getToken());
        }
        t.setToken(token);
    }

    /**
     * Retrieve the token at the specified index.
     * @return token object.
     */
    public Token getToken(int index) {
        return (Token)getTokens().get(index);
    }

    /** Get a Token object based on a specified token value.
     * Uses strictly the token attribute value. Not complex typing membership.
     * @param token String representing the token value of the Token to return.
     * @return If a Token is found that matches the passed in String value,
     * then that object is returned. Otherwise null is returned.
     */
    private Token getToken(String token) {
        // A null token throws NullPointerException here.
        String x = token.trim();
        Iterator i = getTokens().iterator();
        while (i.hasNext()) {
            Token t = (Token)i.next();
            if (t.getToken().trim().equalsIgnoreCase(x)) {
                return t;
            }
        }
        // token was never found if control flow reaches here.
        return null;
    }

    /**
     * Serializes this token document to a binary document using the deprication schema.
     * @throws Exception
     * @return a byte array containing the binary document.
     */
    public byte[] depricatedSerializeTokensDocument() throws Exception {
        return serializeTokensDocument(DEPRICATED_NAME_SPACE, DEPRICATED_SCHEMA_LOCATION);
    }

    /**
     * Serializes this token document to a binary document using the current schema.
     * @throws Exception
     * @return a byte array containing the binary document.
     */
    public byte[] serializeTokensDocument() throws Exception {
        return serializeTokensDocument(NAME_SPACE, SCHEMA_LOCATION);
    }

    /**
     * Deserializes the Tokens document using the depricated schema and populates the members of this object.
     * @param binaryData a byte array containing the binary document data
     * @param log the log4j logger used to log errors
     * @throws Exception
     */
    public boolean depricatedDeserializeTokensDocument(byte[] binaryData, Logger log)
      throws Exception
    {
        return deserializeTokensDocument(DEPRICATED_NAME_SPACE, DEPRICATED_SCHEMA_LOCATION, binaryData, log);
    }

    /**
     * Deserializes the Tokens document using the current schema and populates the members of this object.
     * @param binaryData a byte array containing the binary document data
     * @param log the log4j logger used to log errors
     * @throws Exception
     */
    public boolean deserializeTokensDocument(byte[] binaryData, Logger log)
      throws Exception
    {
        return deserializeTokensDocument(NAME_SPACE, SCHEMA_LOCATION, binaryData, log);
    }

    /**
     * Serializes this token document to a binary document using a provided schema.
     * @throws Exception
     * @return a byte array containing the binary document.
     */
    public byte[] serializeTokensDocument(String namespace, String schemaLocation) throws Exception {
        byte policyBytes[] = null;

        // Create the JDOM Document and put the root element in it
        Element policyElement = new Element(POLICY_ELEMENT);
        Document doc = new Document(policyElement);

        // Define the namespaces
        Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        Namespace customerTokensNS = Namespace.getNamespace(namespace);

        // Set the namespace of the policy element; the customer tokens namespace replaces the xsi one.
        policyElement.setNamespace(xsiNS);
        // The second setNamespace overrides the first, so the root ends up in the tokens namespace
        // and xsi is only bound by the schemaLocation attribute.
        policyElement.setNamespace(customerTokensNS);

        // Add the schemaLocation attribute to the policy element
        String schemaLocationValue = namespace + " " + schemaLocation;
        // The value pairs namespace and file separated by a space, e.g. "ns
        // ./schemas/.../CustomerTokens1_0_0.xsd".
        policyElement.setAttribute("schemaLocation", schemaLocationValue, xsiNS);
        policyElement.setAttribute("schema-version", "1.0.0");

        // Create the tokens response element
        Element tokensResponseElement = new Element(TOKENS_RESPONSE_ELEMENT, customerTokensNS);
        policyElement.addContent(tokensResponseElement);

        // Add attributes of tokens response element
        tokensResponseElement.setAttribute(REQUEST_ID_ATTRIBUTE, getRequestId());
        tokensResponseElement.setAttribute(AGENT_ID_ATTRIBUTE, getAgentId());
        // The code is written as a decimal string; deserialization reads it back with
        // Long.parseLong.
        tokensResponseElement.setAttribute(CODE_ATTRIBUTE, String.valueOf(getErrorCode()));
        tokensResponseElement.setAttribute(TEXT_ATTRIBUTE, getErrorMsg());

        // Create a token element for each token
        for (int tokenCnt = 0; tokenCnt < getTokens().size(); tokenCnt++) {
            // Create the token information element
            Element tokenElement = new Element(TOKEN_INFO_ELEMENT, customerTokensNS);
            tokensResponseElement.addContent(tokenElement);

            // Only the token, code and text are written; name, company and removable do not go
            // into the document.
            Token token = (Token)getTokens().get(tokenCnt);

            // Add attributes of the token element
            tokenElement.setAttribute(TOKEN_ATTRIBUTE, token.getToken());
            tokenElement.setAttribute(CODE_ATTRIBUTE, String.valueOf(token.getErrorCode()));
            tokenElement.setAttribute(TEXT_ATTRIBUTE, token.getErrorMsg());
        }

        // Output the JDOM Document to a byte array
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        // 150 is only an initial capacity; the stream grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(150);
        outputter.output(doc, outputStream);
        policyBytes = outputStream.toByteArray();

        return policyBytes;
    }

    /**
     * Deserializes the Tokens document using a provided schema and populates the members of this object.
     * @param binaryData a byte array containing the binary document data
     * @param log the log4j logger used to log errors
     * @throws Exception
     */
    public boolean deserializeTokensDocument(String namespace, String schemaLocation, byte[] binaryData, Logger log)
      throws Exception
    {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(binaryData);
        Document doc = XmlUtil.parse(inputStream);

        Namespace customerTokensNS = Namespace.getNamespace(namespace);
        // Results go into a scratch document first, so this object changes only when the whole
        // document parses; an early false return leaves it untouched.
        TokensDocument td = new TokensDocument();

        // The root element should be the policy element.
        Element policyElement = doc.getRootElement();
        // Both the name and the namespace must match, so a document in the other schema namespace
        // is rejected here.
        if (policyElement.getName().equals(POLICY_ELEMENT) && policyElement.getNamespace().equals(customerTokensNS)) {
            Element tokensResponseElement = policyElement.getChild(TOKENS_RESPONSE_ELEMENT, customerTokensNS);
            if (tokensResponseElement == null) {
                log.error("Invalid CustomerTokens policy, no "+TOKENS_RESPONSE_ELEMENT+" element is present");

                return false;
            }

            // Retrieve the attributes of the tokens response element
            String requestId = tokensResponseElement.getAttributeValue(REQUEST_ID_ATTRIBUTE);
            String agentId = tokensResponseElement.getAttributeValue(AGENT_ID_ATTRIBUTE);
            String code = tokensResponseElement.getAttributeValue(CODE_ATTRIBUTE);
            String text = tokensResponseElement.getAttributeValue(TEXT_ATTRIBUTE);

            // The text attribute must be present but may be empty.
            if (requestId == null || agentId == null || code == null || text == null) {
                log.error("Invalid CustomerTokens policy, missing attributes from the "+TOKENS_RESPONSE_ELEMENT+" element");

                return false;
            }

            td.setRequestId(requestId);
            td.setAgentId(agentId);
            // A non-numeric code throws NumberFormatException instead of returning false.
            td.setErrorCode(Long.parseLong(code));
            td.setErrorMsg(text);

            // Parse all of the token elements
            List tokenInfoElementList = tokensResponseElement.getChildren(TOKEN_INFO_ELEMENT, customerTokensNS);
            for (Iterator i = tokenInfoElementList.iterator(); i.hasNext();) {
                Element tokenInfoElement = (Element)i.next();

                // Retrieve the attributes of the token element
                String token = tokenInfoElement.getAttributeValue(TOKEN_ATTRIBUTE);
                String errCode = tokenInfoElement.getAttributeValue(CODE_ATTRIBUTE);
                String errText = tokenInfoElement.getAttributeValue(TEXT_ATTRIBUTE);
                // Name and company are optional and may be null.
                String name = tokenInfoElement.getAttributeValue(NAME_ATTRIBUTE);
                String company = tokenInfoElement.getAttributeValue(COMPANY_ATTRIBUTE);

                if (token == null || errCode == null || errText == null) {
                    log.error("Invalid CustomerTokens policy, missing attributes from the "+TOKEN_INFO_ELEMENT+" element");

                    return false;
                }

                // Duplicate token-info entries are dropped, so only the first one is kept.
                td.addToken(token, Long.parseLong(errCode), errText, "", name, company); // the document carries no login value
            }

            // The deserialization succeeded, populate the state of this object.
            setErrorCode(td.getErrorCode());
            setErrorMsg(td.getErrorMsg());
            setRequestId(td.getRequestId());
            setAgentId(td.getAgentId());
            // The scratch document's list is adopted directly; no copy is needed because nothing
            // else holds it.
            setTokens(td.getTokens());
        }
        else {
            log.error("Invalid CustomerTokens policy, the root element is of an unexpected type: Type expected {" +
                namespace + "}" + POLICY_ELEMENT + ", Actual type {"+policyElement.getNamespaceURI() + "}" + policyElement.getName());
            return false;
        }

        return true;
    }

    /**
     * Function to get a list of all tokens as a string delineated by seperatorChar.
     * @param seperatorChar The character to seperate consecutive token values by.
     * @return The trimmed String representation of the token list. If there are no tokens
     * the literal empty string "" is returned.
     */
    public String createTokenString(char seperatorChar) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = m_tokens.iterator(); i.hasNext();) {
            sb.append( ((Token)i.next()).getToken());
            sb.append(seperatorChar);
        }
        String tokenStr="";
        // Trim removes the trailing separator only when it is whitespace; e.g. ',' gives "a,b,",
        // while ' ' gives "a b".
        if (sb.toString().length() > 0) {
            tokenStr = sb.toString().trim();
        }
        return tokenStr;
    }

    /**
     * Two token documents are equal if all their m_variables are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
           return true;
        }

        if (!(o instanceof TokensDocument)) {
           return false;
        }

        TokensDocument t = (TokensDocument)o;
        // Token lists compare by Token.equals and in order; a null field throws
        // NullPointerException.
        return ((m_errorCode == t.m_errorCode) &&
                m_errorMsg.equals(t.m_errorMsg) &&
                m_requestId.equals(t.m_requestId) &&
                m_agentId.equals(t.m_agentId) &&
                m_tokens.equals(t.m_tokens));
    }

    /**
     * Only obtains a logger; it has no other effect.
     */
    public static void main(String args[]) throws Exception {
        Logger.getLogger("TokensDocument");
    }
}
