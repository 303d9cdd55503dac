package net.talvomex.rssp.cas;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements an XML-based policy loader to obtain attributes for RSSP configuration settings.<br><br>
 * This class is used to load a specified RSSP policy XML file into memory.  Its logic is divided into two parts:<br>
 * the loading of the RSSP policy XML file, and creation of the actual policy-based objects.  The first task is
 * accomplished by the <code>loadPolicy</code> method.  The second task is accomplished by way of the
 * <code>PolicyElementCreationObserver</code> interface (which the caller must implement in one of their classes and
 * pass into the constructor of this one).<br><br>
 * Values are looked up by a backslash-separated element path and an attribute name.
 */
public class PolicyLoader implements ErrorHandler
{
    /**
     * Built from the dotted form, so this initializer goes through the tokenizing branch. It does
     * not use the early "0" return, which itself returns this field.
     */
    public static final BigInteger ZERO_IP_ADDRESS = ipStringToBigInteger("0.0.0.0");

    /** All top-level policy elements under the root element, keyed by name */
    protected HashMap m_allSections = new HashMap(10, .5F);

    protected PolicyElementCreationObserver m_policyElementCreationObserver;
    protected PolicyElement m_rootElement;
    protected boolean m_isXMLPolicy;

    /**
     * Constructor
     */
    public PolicyLoader()
    {
        // A loader with no observer keeps element names unchanged and expects an XML policy with a
        // root element.
        this(null, true);
    }

    /**
     * Constructor
     * @param policyElementCreationObserver PolicyElementCreationObserver
     * @param isXMLPolicy boolean
     */
    public PolicyLoader(PolicyElementCreationObserver policyElementCreationObserver, boolean isXMLPolicy)
    {
        m_policyElementCreationObserver = policyElementCreationObserver;
        m_isXMLPolicy = isXMLPolicy;
        m_rootElement = null;
    }

    /**
     * Resets every top-level <code>PolicyElement</code> loaded by this <code>PolicyLoader</code>.
     */
    public void reset()
    {
        // Only top-level sections are reset directly. Any nested reset is up to
        // PolicyElement.reset.
        Iterator iterator = m_allSections.values().iterator();
        while (iterator.hasNext())
        {
            ((PolicyElement)iterator.next()).reset();
        }
    }

    public PolicyElement getRootElement()
    {
        return m_rootElement;
    }

    /**
     * Loads the given RSSP policy XML file.  Each element below the root element is parsed into a tree of
     * <code>PolicyElement</code>s and stored by name.  An element with the same name and original name as an
     * already parsed sibling is merged into that sibling, its attributes being added to the existing element.
     * @param policyFileName  path of the policy XML file
     */
    public void loadPolicy(String policyFileName) throws PolicyFileAccessException, PolicyFileFormatException
    {
        // Use the class loader of the RSSP classes as the thread context class loader, so that the
        // XML parser service providers are looked up through it.
        Thread.currentThread().setContextClassLoader(PolicyLoader.class.getClassLoader());

        Document PolicyXML = null;
        org.w3c.dom.Element rootElement = null;
        NodeList nl_root = null;

        // Called outside the try block, so its access and format exceptions reach the caller
        // unchanged. Failures while building elements below are rethrown as
        // PolicyFileAccessException, with only the message kept.
        PolicyXML = getPolicyDocument(policyFileName);
        try
        {
            // get root node
            rootElement = PolicyXML.getDocumentElement();
            // Only XML policies get a root PolicyElement. For other policies m_rootElement stays
            // null, and path lookups begin directly at the top-level sections.
            if (m_isXMLPolicy)
            {
                String normalizedElementName = null;
                if (m_policyElementCreationObserver != null)
                {
                    normalizedElementName = m_policyElementCreationObserver.getNormalizedElementName(rootElement);
                }
                else
                {
                    normalizedElementName = rootElement.getNodeName();
                }
                m_rootElement = new PolicyElement(normalizedElementName, null);
                // The original name is stored only when normalization changed the name.
                if (!normalizedElementName.equals(rootElement.getNodeName()))
                {
                    m_rootElement.setOriginalName(rootElement.getNodeName());
                }
                m_rootElement.addAttributes(rootElement);
                if (m_policyElementCreationObserver != null)
                {
                    m_policyElementCreationObserver.policyElementProcessed(m_rootElement);
                }
            }

            nl_root = rootElement.getChildNodes();

            // now loop through the children of the root element
            for (int i=0; i < nl_root.getLength(); i++)
            {
                Node theNode = nl_root.item(i);

                // process only element nodes
                if (theNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element theElement = (Element)theNode;
                    // When m_isXMLPolicy is false, m_rootElement is still null. Top-level elements
                    // then get no parent and cannot be merged with each other during parsing.
                    PolicyElement ps_new = parseElement(theElement, m_rootElement);
                    // Sections are keyed by normalized name, so a later top-level element with the
                    // same name replaces the earlier map entry.
                    getAllSections().put(ps_new.getName(), ps_new);
                }
            }
        }
        catch (Exception e)
        {
            // wrap the exception-related information in a PolicyFileAccessException
            throw new PolicyFileAccessException(e.getMessage());
        }
    }

    public HashMap getAllSections()
    {
        return m_allSections;
    }

    public PolicyElement getPolicyElementFromPath(String path)
    {
        // The path separator is a single backslash. With the delimiter not returned, leading,
        // trailing or doubled backslashes are ignored, so "\\Root\\A" resolves like "Root\\A". An
        // empty path makes nextToken throw NoSuchElementException.
        StringTokenizer tokens = new StringTokenizer(path, "\\", false);
        String firstToken = tokens.nextToken();
        // For XML policies the first token must name the root element. A path of only that token
        // returns the root itself. Otherwise the next token selects a top-level section.
        if (m_isXMLPolicy)
        {
            if (!firstToken.equals(getRootElement().getName()))
            {
                return null;
            }
            if (!tokens.hasMoreTokens())
            {
                return getRootElement();
            }
            firstToken = tokens.nextToken();
        }
        PolicyElement policyElement = (PolicyElement)m_allSections.get(firstToken);
        String token = null;
        // Descends one child per remaining token. It stops with null as soon as a token has no
        // matching child.
        while (policyElement != null && tokens.hasMoreTokens())
        {
            token = tokens.nextToken();
            policyElement = policyElement.getChild(token);
        }
        return policyElement;
    }

    public String getCleanStringValue(String path, String valueName, String oldString, String newString)
    {
        PolicyElement pe = getPolicyElementFromPath(path);
        if (pe == null) { return null; }
		
        // The value is fetched first and then has every oldString replaced by newString. A missing
        // path gives null rather than an empty string.
        String value = PolicyElementAttribute.getValue(pe, valueName);
		
        return replaceString(value, oldString, newString);
    }
    
    
    /**
     * Searches through any copy of String 'inputString' for instances of String 'oldString' and replacing each instance
     * with String 'newString'.
     * @param inputString  String which might be having one or more instances of oldString
     * @param oldString  String which is what we are looking for instances of
     * @param newString  String which is what we are replacing oldString each time we find it in inputString
     */
    public static String replaceString(String inputString, String oldString, String newString)
    {
        // an empty oldString would be found forever
        if (oldString.length() == 0)
        {
            return inputString;
        }

        // check to see if oldString is in str
        int n = -1;
        // When oldString is absent, the input string object itself is returned without building a
        // buffer.
        if ( (n = inputString.indexOf(oldString)) == -1)
        {
            return inputString;
        }

        // start building string
        StringBuffer buff = new StringBuffer();

        int oldStrLen = oldString.length();
        // The search restarts on the text after each replacement, so inserted newString text is
        // never searched again. For example, "a.b" with "." replaced by ".." gives "a..b" and the
        // loop still ends.
        while ( (n = inputString.indexOf(oldString)) != -1)
        {
            String currSub = inputString.substring(0, n);
            buff.append(currSub);
            buff.append(newString);
            inputString = inputString.substring(n + oldStrLen);
        }

        buff.append(inputString);
        return buff.toString();
    }

    public static BigInteger ipStringToBigInteger(String ipString)
    {
        ipString = ipString.trim();
        // A bare "0" or a blank string (after trimming) is taken as the zero address without being
        // tokenized.
        if (ipString.equals("0") || ipString.equals(""))
        {
            return ZERO_IP_ADDRESS;
        }
        else
        {
            StringTokenizer tokenizer = new StringTokenizer(ipString, ".");
            String subIpString = null;
            BigInteger ipAddress = BigInteger.valueOf(0);
            // Starts at 24 so the first of the four octets lands in the top byte. It drops by 8
            // after each octet and reaches 0 for the last one.
            int numBitsToShift = 24; // how many bits to move to the left for the next 8-bits
            // Exactly four dot-separated tokens are required. Because StringTokenizer skips empty
            // tokens, "1..2.3" counts as three tokens and is rejected here.
            if (tokenizer.countTokens() != 4)
            {
                throw new MalformedIpStringException("Invalid IP string: " + ipString);
            }
            
            while (tokenizer.hasMoreTokens())
            {
                subIpString = tokenizer.nextToken();
                long octetValue = 0;
                try
                {
                    octetValue = Integer.parseInt(subIpString);
                }
                catch (Exception e)
                {
                    throw new MalformedIpStringException("Invalid IP string: '" + ipString + "'");
                }
                if (octetValue < 0 || octetValue > 255)
                {
                    throw new MalformedIpStringException("Invalid IP string: '" + ipString + "'");
                }
                ipAddress = BigInteger.valueOf(ipAddress.longValue() | (octetValue << numBitsToShift));
                numBitsToShift -= 8;
            }
            return ipAddress;
        }
    }

    public BigInteger getIntIpValue(String path, String valueName)
    {
        PolicyElement pe = getPolicyElementFromPath(path);
        // A missing path yields 0, the same value as ZERO_IP_ADDRESS. A present but malformed
        // address throws MalformedIpStringException instead.
        if (pe == null) { return BigInteger.valueOf(0); }

        return ipStringToBigInteger(PolicyElementAttribute.getValue(pe, valueName));
    }

    public int getIntValue(String path, String valueName)
    {
        PolicyElement pe = getPolicyElementFromPath(path);
        // -1 signals a missing path. It cannot be told apart from an attribute whose value is -1.
        if (pe == null) { return -1; }

        return PolicyElementAttribute.getIntValue(pe, valueName);
    }

    public String getStringValue(String path, String valueName)
    {
        PolicyElement pe = getPolicyElementFromPath(path);
        if (pe == null) { return null; }

        return PolicyElementAttribute.getValue(pe, valueName);
    }

    public boolean getBooleanValue(String path, String valueName)
    {
        PolicyElement parent = getPolicyElementFromPath(path);
        if ( parent != null )
        {
            return PolicyElementAttribute.getBooleanValue(parent, valueName);
        }

        // A missing path reads as false, the same as an attribute set to false.
        return false;
    }

    public boolean doesPathExist(String path)
    {
        boolean exists = false;

        PolicyElement parent = getPolicyElementFromPath(path);
        if (parent == null)
        {
            exists = false;
        }
        else
        {
            exists = true;
        }

        return exists;
    }

    protected Document getPolicyDocument(String policyFilePath) throws PolicyFileAccessException,
                                                                       PolicyFileFormatException
    {
        DocumentBuilderFactory DBFactory = null;
        DocumentBuilder DBuilder = null;
        Document PolicyXML = null;

        if (policyFilePath == null)
        {
            throw new PolicyFileAccessException("Policy load error: no policy file specified.");
        }

        try
        {
            DBFactory = DocumentBuilderFactory.newInstance();
        }
        catch (FactoryConfigurationError fce)
        {
            throw new PolicyFileAccessException("FactoryConfigurationError: inside getPolicyDocument(...)" + fce.getMessage());
        }

        // do not resolve external entities where the parser supports turning them off
        try
        {
            // Turns off external general and parameter entity resolution. A parser that does not
            // support these features leaves them at its defaults, because the exception is
            // swallowed below.
            DBFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            DBFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException pce)
        {
            // parser does not support these features
        }

        try
        {
            DBuilder = DBFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException pce)
        {
            throw new PolicyFileAccessException("ParserConfigurationException: inside getPolicyDocument(...)" + pce.getMessage());
        }

        try
        {
            // The factory's defaults are used and this loader is never registered as the builder's
            // ErrorHandler. Parse problems therefore come out as SAXException and are mapped to
            // PolicyFileFormatException.
            PolicyXML = DBuilder.parse(new FileInputStream(policyFilePath));
        }
        catch (IOException ioe)
        {
            // An unreadable or missing file is an access problem. Malformed content is reported as
            // a format problem.
            throw new PolicyFileAccessException("IOException: inside getPolicyDocument(" + policyFilePath + "): from " + ioe.getMessage());
        }
        catch (SAXException sae)
        {
            throw new PolicyFileFormatException("SAXException: inside getPolicyDocument(" + policyFilePath + "): " + sae.getMessage());
        }
        catch (IllegalArgumentException iae)
        {
            throw new PolicyFileFormatException("IllegalArgumentException: inside getPolicyDocument(" + policyFilePath + "): " + iae.getMessage());
        }

        return PolicyXML;
    }

    /**
     * A getNormalizedElementName implemenation that does no modifications to the element name.
     * @param element  Any XML element whose name we need to obtain exactly as is
     * @return String  the NodeName for the given XML element
     */
    protected String getNormalizedElementName(Element element)
    {
        return element.getNodeName();
    }

    /**
     * Parse the elements and attributes from element.
     * @param element  The element node.
     * @param policyElement  The parent node.
     */
    private PolicyElement parseElement(Element element, PolicyElement policyElement)
    {
        PolicyElement ps_element = null;
        NodeList nl_children = null;
        String normalizedElementName = null;
        // Used together with the normalized name to detect an already parsed element.
        String originalName = null;

        if (m_policyElementCreationObserver != null)
        {
            normalizedElementName = m_policyElementCreationObserver.getNormalizedElementName(element);
            // The original name is recorded only when an observer exists. Without one it stays
            // null, and matching relies on the normalized name alone.
            originalName = element.getNodeName();
        }
        else
        {
            normalizedElementName = element.getNodeName();
        }

        boolean isParsedElementExisting = false;
        // Check if there is a policy element in existence
        if (policyElement != null)
        {
            Collection children = policyElement.getChildren();
            if(!children.isEmpty())
            {
                Object[] childSections = children.toArray();
                for(int i = 0; i < childSections.length; i++)
                {
                    PolicyItem pi = (PolicyItem)childSections[i];
                    if (pi instanceof PolicyElement)
                    {
                        // A sibling is reused only when both its normalized name and its original
                        // name match. Elements that normalize to the same name but were spelled
                        // differently in the file stay separate.
                        if(pi.getName().equals(normalizedElementName) && ((PolicyElement)pi).getOriginalName().equals(originalName))
                        {
                            isParsedElementExisting = true;
                            ps_element = (PolicyElement)pi;
                            break;
                        }
                    }
                }
            }
        }

        // Create the element
        if(!isParsedElementExisting)
        {
            ps_element = new PolicyElement(normalizedElementName, policyElement);
            if (!normalizedElementName.equals(element.getNodeName()))
            {
                ps_element.setOriginalName(element.getNodeName());
            }
        }

        // Populate the parsed attributes
        ps_element.addAttributes(element);

        // The observer is told only about newly created elements. An element merged into an
        // existing sibling has its attributes added but is not reported again.
        if (!isParsedElementExisting && m_policyElementCreationObserver != null)
        {
            m_policyElementCreationObserver.policyElementProcessed(ps_element);
        }

        // Create the children
        // traverse all children and try to parse them as elements
        nl_children = element.getChildNodes();
        for (int i = 0; i < nl_children.getLength(); i++)
        {
            Node theNode = nl_children.item(i);

            // process only element nodes
            if (theNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // When a child merges into an existing child of ps_element, it is added back to
                // ps_element. The effect then depends on how addChild treats an element it already
                // holds.
                PolicyElement ps_new = parseElement((Element) theNode, ps_element);
                ps_element.addChild(ps_new);
            }
        }
        return ps_element;
    }

    /**
     * SAX parse error callback.
     * @param spe  XML Exception.  Throws a 'PolicyFileFormatException'.
     */
    public void error(SAXParseException spe)
    {
        // Throwing here stops the parse at the first error when this loader is used as a SAX
        // ErrorHandler.
        throw new PolicyFileFormatException( "Validation error:  " + spe.getMessage() );
    }


    /**
     * SAX parse fatal error callback.
     * @param spe  XML Exception.  Throws a 'PolicyFileFormatException'.
     */
    public void fatalError(SAXParseException spe)
    {
        throw new PolicyFileFormatException( "Validation error:  " + spe.getMessage() );
    }


    /**
     * SAX parse warning callback.
     * @param spe  XML Exception.  Throws a 'PolicyFileFormatException'.
     */
    public void warning(SAXParseException spe)
    {
        // Warnings are also treated as fatal, so any parser warning aborts loading.
        throw new PolicyFileFormatException( "Validation warning:  " + spe.getMessage() );
    }
}
