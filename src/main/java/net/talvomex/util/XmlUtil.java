package net.talvomex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class XmlUtil {

    public static final String CHILD_ELEMENT_DELIMITER = "/";

    public static final String CHILD_ATTRIBUTE_DELIMITER = ".";

    protected static final SAXBuilder saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false);

    protected static final XMLOutputter outputter = new EscapedNewlineXmlOutputter();

    static {
        // do not resolve external entities while parsing
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // The XML declaration, including the encoding, is always written, so output carries its
        // encoding for the next parse.
        outputter.getFormat().setOmitDeclaration(false);
        outputter.getFormat().setOmitEncoding(false);
    }

    protected XmlUtil() {
        // Utility class should not have public constructor
    }

    /**
     * Parses the given UTF-8 bytes to a JDOM Document; XML that can't be parsed gives an
     * IOException.
     */
    public static Document parse(byte[] bytes) throws IOException {
        try {
            return parse(new ByteArrayInputStream(bytes));
        } catch (JDOMException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    /**
     * Parses the given stream as UTF-8 to a JDOM Document.
     */
    public static Document parse(InputStream docStream) throws JDOMException, IOException {
        Reader policyDataReader = null;
        // UTF-8 is a charset every Java platform must support, so the catch below is not expected
        // to leave the reader null.
        try {
            policyDataReader = new InputStreamReader(docStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Do nothing
        }

        Document document;
        // the builder is shared, so serialize access to it
        synchronized (saxBuilder) {
            document = saxBuilder.build(policyDataReader);
        }
        return document;
    }

    public static Document parse(String xmlString) throws JDOMException, IOException {
        // getBytes() uses the platform default charset, but parse(InputStream) reads the bytes as
        // UTF-8. Non-ASCII text only survives when the platform default is UTF-8;
        // parseWithDefaultEncoding(String) avoids the byte step.
        return parse(new ByteArrayInputStream(xmlString.getBytes()));
    }

    /**
     * Parses the given string directly, without converting it to UTF-8 bytes first.
     */
    public static Document parseWithDefaultEncoding(String xmlString) throws JDOMException, IOException {
        Document document;
        synchronized (saxBuilder) {
            document = saxBuilder.build(new StringReader(xmlString));
        }
        return document;
    }

    /**
     * Parses the given stream to a JDOM Document, leaving the choice of
     * encoding to the parser.
     *
     * @param docStream
     * @return
     * @throws JDOMException
     * @throws IOException
     */
    public static Document parseWithDefaultEncoding(InputStream docStream) throws JDOMException, IOException {
        Document document;
        synchronized (saxBuilder) {
            document = saxBuilder.build(docStream);
        }
        return document;
    }

    /**
     * Store this document into the given writer.
     *
     * @param doc    The document to output.
     * @param writer The writer.
     * @throws IOException
     */
    public static void output(Document doc, Writer writer) throws IOException {
        outputter.output(doc, writer);
    }

    public static String output(Document doc) {
        return outputter.outputString(doc);
    }

    /**
     * Persists the Element to a String.
     *
     * @param element The Element to persist as a String
     * @return The XML content of Element as a String
     */
    public static String output(Element element) {
        return outputter.outputString(element);
    }

    /**
     * Persists the Element to a byte[]. The String is converted to bytes
     * using UTF-8 encoding, unlike the parse methods for this class.
     *
     * @param element The Element to persist as a byte[]
     * @return The XML content of Element as a byte[]
     */
    public static byte[] outputBytes(Element element) {
        String string = output(element);
        try {
            // Unlike parse(String), this always produces UTF-8 bytes, whatever the platform
            // default.
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(XmlUtil.class).error(e);
        }
        return string.getBytes();
    }

    /**
     * Persists the Element, indented, to a UTF-8 byte[].
     *
     * @param element The Element to persist
     * @return The indented XML content of Element as a byte[]
     */
    public static byte[] outputBytesPretty(Element element) throws IOException {
        XMLOutputter prettyOutputter = new EscapedNewlineXmlOutputter();
        prettyOutputter.setFormat(Format.getPrettyFormat());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        prettyOutputter.output(element, stream);
        return stream.toByteArray();
    }

    /**
     * Creates a String from the given byte[] using the UTF-8 encoding.
     *
     * @param bytes The byte[] to convert to a String
     * @return The String based on UTF-8 encoding of the given byte[]
     */
    public static String toString(byte[] bytes) {
        try {
            // Decoding is UTF-8; bytes from the platform default encoding decode differently if
            // that default is not UTF-8.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(XmlUtil.class).error(e);
        }
        return new String(bytes);
    }

    /**
     * Creates a byte[] from the given String using the UTF-8 encoding.
     *
     * @param string The String to convert to a byte[]
     * @return The byte[] based on UTF-8 encoding of the given String
     */
    public static byte[] toBytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getLogger(XmlUtil.class).error(e);
        }
        return string.getBytes();
    }

    /**
     * Returns the first value found by {@link #getValues(Element, String)}, or null if there is none.
     *
     * @param element An XML element
     * @param key     The path of the value
     * @return The first matching value
     */
    public static String getValue(Element element, String key) {
        List listValues = getValues(element, key);
        // Returns null both when nothing matches and when the element or key is null.
        return listValues.size() > 0 ? (String) listValues.get(0) : null;
    }


    /**
     * Will calculate the parent key of the current def, will return "/" if it is a root element
     *
     * @param key
     * @return Full name of the parent element
     */
    public static String getParentKeyValue(String key) {
        // just use a simple method of chopping off last element
        StringBuffer parentKey = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(key, CHILD_ELEMENT_DELIMITER);
        int totalTokens = tokenizer.countTokens();
        // Chops off the last path step. For example "/a/b/c" gives "/a/b", and "a" or "/" gives
        // "/". Empty steps are dropped, so "//a//b" gives "/a".
        if (totalTokens > 1) {
            for (int i = 0; i < totalTokens - 1; i++) {
                parentKey.append(CHILD_ELEMENT_DELIMITER);
                parentKey.append(tokenizer.nextToken());
            }
        } else {
            parentKey.append(CHILD_ELEMENT_DELIMITER);
        }
        return parentKey.toString();
    }


    /**
     * Collects the attribute values addressed by the key. The key starts with "/" and the
     * name of the given element; "/" descends into child elements and "." selects an attribute,
     * e.g. "/root/child.attr".
     *
     * @param element An XML element
     * @param key     The path of the attribute
     * @return The matching attribute values, empty if none
     */
    public static List getValues(Element element, String key) {
        if (element == null || key == null) {
            return Collections.EMPTY_LIST;
        }
        // Keys are absolute and start with the current element's name. For element "root" and key
        // "/root/child.attr", the subkey "/child.attr" is passed on to every child, and the child
        // named "child" then looks up "attr". A key that ends at an element yields nothing.
        String keyPrefix = CHILD_ELEMENT_DELIMITER + element.getName();
        if (!key.startsWith(keyPrefix)) {
            return Collections.EMPTY_LIST;
        }
        List listValues = new ArrayList();
        String subkey = key.substring(keyPrefix.length());
        if (subkey.startsWith(CHILD_ELEMENT_DELIMITER)) {
            for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();) {
                // All children are searched, so one key can collect values from several like-named
                // siblings, in document order.
                listValues.addAll(getValues(((Element) iterator.next()), subkey));
            }
        } else if (subkey.startsWith(CHILD_ATTRIBUTE_DELIMITER)) {
            Attribute attribute = element.getAttribute(subkey.substring(CHILD_ATTRIBUTE_DELIMITER.length()));
            if (attribute != null) {
                listValues.add(attribute.getValue());
            }
        }
        return listValues;
    }

    /**
     * Get the Element off the XPath-like string
     *
     * @param rootElement
     * @param xpath
     * @return the element retrieved from the document
     */
    public static Element getByPath(Element rootElement, String xpath) {
        StringTokenizer tokenizer = new StringTokenizer(xpath, CHILD_ELEMENT_DELIMITER);
        // find the root element from the xpath
        if (xpath.startsWith(CHILD_ELEMENT_DELIMITER) && !rootElement.getName().equalsIgnoreCase(tokenizer.nextToken())) {
            // If the rootElement specified in the xpath does not match with the actual root element
            // XPath would return null.
            return null;
        } else {
            Element currElement = rootElement;
            while (currElement != null && tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Every step looks up children in the root's namespace, not the namespace of the
                // current element.
                currElement = currElement.getChild(token, rootElement.getNamespace());
            }
            return currElement;
        }
    }


    /**
     * Converts a value to an XML-escaped string, dropping characters that are not valid XML 1.0.
     *
     * @param aValue The string to encode.
     * @return The encoded string.
     */
    public static String convertToXml(Object aValue) {
        if (aValue == null) {
            return null;
        }

        String valueStr = aValue.toString();
        // An empty value is returned as is, with no buffer work.
        if (valueStr.length() == 0) {
            return aValue.toString();
        }

        StringBuffer retString = new StringBuffer();

        // Characters that are not valid XML 1.0 are dropped, not replaced, so the output can be
        // shorter than the input. A carriage return is valid and passes through unescaped.
        for (int i = 0; i < valueStr.length(); i++) {
            char c = valueStr.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < valueStr.length()
                    && Character.isLowSurrogate(valueStr.charAt(i + 1))) {
                retString.append(c).append(valueStr.charAt(++i));
                continue;
            }
            if (isCharacterValidXml1_0(c)) {
                switch (c) {
                    case '<':
                        retString.append("&lt;");
                        break;
                    case '>':
                        retString.append("&gt;");
                        break;
                    case '&':
                        retString.append("&amp;");
                        break;
                    case '"':
                        retString.append("&quot;");
                        break;
                    case '\'':
                        retString.append("&apos;");
                        break;
                    // Newline and tab are written as character references so they survive
                    // attribute-value normalization when the text is re-parsed.
                    case '\n':
                        retString.append("&#xA;");
                        break;
                    case '\t':
                        retString.append("&#x9;");
                        break;
                    default:
                        retString.append(c);
                }
            }
        }

        return (retString.toString());
    }

    /**
     * Helper method to determine if a given character is valid XML 1.0.
     *
     * @param c The character to check.
     * @return True if the character is valid XML 1.0, false otherwise.
     */
    private static boolean isCharacterValidXml1_0(char c) {
        return (c >= 0x0020 && c <= 0xD7FF) ||
                (c == 0x9 || c == 0xA || c == 0xD) || // tab, newline, carriage return
                (c >= 0xE000 && c <= 0xFFFD) ||
                (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * Replaces the element at the given path with the new element.
     *
     * @param rootElement
     * @param key
     * @param newElement
     * @return the resulting root element
     */
    public static Element setElement(Element rootElement, String key, Element newElement) {
        Element targetElement = getByPath(rootElement, key);
        if (targetElement.isRootElement()) {
            rootElement = newElement;
        } else {
            Element parent = (Element) targetElement.getParent();
            parent.removeContent(targetElement);
            rootElement.removeContent(targetElement);
            parent.addContent(newElement);
        }
        return rootElement;
    }

    /**
     * Adds newElement as the last child of parentElement, taking it from any parent (or document)
     * it had.
     *
     * @return newElement
     */
    public static Element addElement(Element parentElement, Element newElement) {
        newElement.detach();
        parentElement.addContent(newElement);
        return newElement;
    }

    /**
     * Adds the new element below the element at the given path, creating missing elements on the way.
     *
     * @param rootElement
     * @param key
     * @param newElement
     * @return the resulting root element
     */
    public static Element addElement(Element rootElement, String key, Element newElement) {
        Element targetElement = getByPath(rootElement, key);
        if (targetElement == null) {
            // When the root name in the key does not match, createElements adds nothing and the
            // second lookup is null again.
            rootElement = createElements(rootElement, key);
            targetElement = getByPath(rootElement, key);
            if (targetElement == null) {
                return rootElement;
            }
        }
        if (targetElement.isRootElement()) {
            // A root target gets the new element added directly to the passed-in root.
            rootElement.addContent(newElement);
        } else {
            targetElement.addContent(newElement);
        }
        return rootElement;
    }

    /**
     * Builds the missing elements along the key, but only when the first token equals the root's
     * name exactly. Otherwise it changes nothing. New elements are created in the root's namespace. For
     * example, for root "a" and key "/a/b/c" it adds a missing "b" under "a" and "c" under "b".
     */
    private static Element createElements(Element rootElement, String key) {
        StringTokenizer tokenizer = new StringTokenizer(key, CHILD_ELEMENT_DELIMITER);
        int tokens = tokenizer.countTokens();
        if (tokens > 1) {
            String token = tokenizer.nextToken();
            if (rootElement != null && rootElement.getName().equals(token)) {
                Element currElement = rootElement;
                for (int i = 0; i < tokens - 1; i++) {
                    token = tokenizer.nextToken();
                    Element childElement = currElement.getChild(token, rootElement.getNamespace());
                    if (childElement == null) {
                        childElement = new Element(token, rootElement.getNamespace());
                        currElement.addContent(childElement);
                    }
                    currElement = childElement;
                }
            }
        }
        return rootElement;
    }

    public static Element setAttributeValue(Element rootElement, String key, String attributeName, String value) {
        Element targetElement = getByPath(rootElement, key);
        if (targetElement.isRootElement()) {
            targetElement.setAttribute(attributeName, value);
        } else {
            targetElement.setAttribute(attributeName, value);
        }
        return rootElement;
    }

    private static class EscapedNewlineXmlOutputter extends XMLOutputter {
        /**
         * Additionally escapes line feeds and carriage returns in attribute
         * values, so that they are kept when the output is parsed again.
         *
         * @param attr
         * @return
         */
        @Override
        public String escapeAttributeEntities(String attr) {
            // The base class has already escaped &, < and quotes at this point, so the character
            // references added below are not escaped a second time.
            String superStr = super.escapeAttributeEntities(attr);

            // XML parsers normalize raw line feeds and carriage returns in attribute values to
            // spaces. Writing them as character references keeps them through a write and re-parse
            // round trip.
            superStr = superStr.replaceAll("\n", "&#x0a;");
            superStr = superStr.replaceAll("\r", "&#x0d;");
            return superStr;
        }
    }

    /**
     * Walk up the document to calculate the fully qualified name of the DOM element
     *
     * @param element the element to get a fully qualified name on
     * @return
     */
    public static String getFullyQualifiedName(Element element) {
        StringBuffer buffer = new StringBuffer();
        Element currentElement = element;
        // walk up the document
        while (currentElement != null) {
            String currentName = currentElement.getName();
            String nameAttrValue = currentElement.getAttributeValue("name");
            if (nameAttrValue != null) {
                currentName += ":" + nameAttrValue;
            }
            buffer.insert(0, currentName);
            buffer.insert(0, '.');
            // save this for the next loop
            currentElement = currentElement.getParentElement();
        }
        return buffer.toString();
    }

    /**
     * Compares the attributes of both elements and their children in document order.
     * Element names and text content are not compared.
     *
     * @param firstElement
     * @param secondElement
     * @param ignoreNamespace
     * @return
     */
    public static boolean equals(Element firstElement, Element secondElement, boolean ignoreNamespace) {
        if (firstElement == null && secondElement == null) {
            return true;
        }
        if (firstElement == null || secondElement == null) {
            return false;
        }

        // check the attributes
        List firstAttributes = firstElement.getAttributes();
        List secondAttributes = secondElement.getAttributes();
        Set distinctAttributeNames = getDistinctAttributes(firstAttributes, secondAttributes);
        for (Iterator iterator = distinctAttributeNames.iterator(); iterator.hasNext();) {
            AttributeTemplate attrTemplate = (AttributeTemplate) iterator.next();
            // An attribute missing on one side is compared as an empty-valued attribute. So a
            // missing attribute equals one whose value is "", but not one with any other value.
            if (!equals(getAttributeFromElement(firstElement, attrTemplate),
                    getAttributeFromElement(secondElement, attrTemplate),
                    ignoreNamespace)) {
                return false;
            }
        }

        // check the children
        List firstChildren = firstElement.getChildren();
        List secondChildren = secondElement.getChildren();
        if (firstChildren.size() != secondChildren.size()) {
            return false;
        }
        // Children are compared pairwise by position, so the same children in a different order
        // are not equal.
        for (int i = 0; i < firstChildren.size(); i++) {
            if (!equals((Element) firstChildren.get(i), (Element) secondChildren.get(i), ignoreNamespace)) {
                return false;
            }
        }
        return true;
    }

    private static Attribute getAttributeFromElement(Element element, AttributeTemplate attributeTemplate) {
        Attribute attr = element.getAttribute(attributeTemplate.name, attributeTemplate.namespace);
        if (attr == null) {
            attr = attributeTemplate.createAttribute();
        }
        return attr;
    }

    private static Set getDistinctAttributes(List firstAttributes, List secondAttributes) {
        Set attributes = new HashSet();
        Iterator it = firstAttributes.iterator();
        while (it.hasNext()) {
            Attribute attr = (Attribute) it.next();
            attributes.add(new AttributeTemplate(attr.getName(), attr.getNamespace()));
        }

        it = secondAttributes.iterator();
        while (it.hasNext()) {
            Attribute attr = (Attribute) it.next();
            attributes.add(new AttributeTemplate(attr.getName(), attr.getNamespace()));
        }
        return attributes;
    }

    public static boolean equals(Attribute firstAttribute, Attribute secondAttribute, boolean ignoreNamespace) {
        if (!firstAttribute.getName().equals(secondAttribute.getName())) {
            return false;
        }
        if (!firstAttribute.getValue().equals(secondAttribute.getValue())) {
            return false;
        }
        // Names are compared without namespace; the namespace is checked only when ignoreNamespace
        // is false.
        if (!ignoreNamespace && !firstAttribute.getNamespace().equals(secondAttribute.getNamespace())) {
            return false;
        }
        return true;
    }

    /*
    * @param attribute XPath expression selecting an attribute
    * @param element
    * @return the attribute value, or null if the expression is invalid
    */
    public static String getAttribute(String attribute, Element element){
        XPath x=null;
        String output = null;
        try{
            // Any expression error is caught and reported as a null result.
            x = XPath.newInstance(attribute);
            Object node = x.selectSingleNode(element);
            if (node != null) {
                output = ((Attribute) node).getValue();
            }
        } catch (JDOMException e){
        }
        return output;
    }

    /*
    * Sets the attribute, or removes it if the value is null.
    *
    * @param element
    * @param name
    * @param value
    */
    public static void setAttribute(Element element, String name, String value){
        if(name != null){
            // A null value removes the attribute; a null name leaves the element unchanged.
            if (value != null){
                element.setAttribute(name, value);
            }
            else {
                element.removeAttribute(name);
            }
        }
    }

    /**
     * When parsing out elements from a parent element, only return a list of specific attributes.
     * <p/>
     *
     * @param parentElement The starting Element
     * @param listName      The mandatory name of the elements to process
     * @param attributeName The name of the attribute to process
     * @return All values for elements specified by listName
     */
    public static List parseAttributeFromElementList(Element parentElement, String listName, String attributeName) {
        List attributes = new ArrayList();
        for (Iterator elemIt = parentElement.getChildren(listName, parentElement.getNamespace()).iterator(); elemIt.hasNext();) {
            Element element = (Element) elemIt.next();
            String attribute = element.getAttributeValue(attributeName);
            // Empty values are skipped. Values that are kept are lowercased using the default
            // locale.
            if (attribute.length() > 0) {
                attributes.add(attribute.toLowerCase());
            }
        }
        return attributes;
    }

    /**
     * Being a character that can be considered a letter, for xml element name composition rules
     *
     * @param c
     * @return
     */
    public static boolean isCharacterBaseChar(char c) {
        return ((c >= 0x41) && (c <= 0x5a)) ||
                ((c >= 0x61) && (c <= 0x7a)) ||
                ((c >= 0xaa) && (c <= 0x5b)) ||
                ((c >= 0xc0) && (c <= 0xd6)) ||
                ((c >= 0xd8) && (c <= 0xf6)) ||
                ((c >= 0xf8) && (c <= 0xff)) ||
                (c == 0xba);
    }

    /**
     * is this character a decimal digit
     *
     * @param c
     * @return
     */
    public static boolean isCharacterDigit(char c) {
        return ((c >= 0x30) && (c <= 0x39));
    }

    /**
     * is this character allowed inside an element name besides a letter or number
     *
     * @param c
     * @return
     */
    public static boolean isCharacterOtherValid(char c) {
        return c == 0x2e;
    }

    private static boolean isValidElementNameChar(char c) {
        return XmlUtil.isCharacterBaseChar(c) || XmlUtil.isCharacterDigit(c)
                || XmlUtil.isCharacterOtherValid(c);
    }

    /**
     * the jdom tool will allow invalid characters inside an element name, so
     * each invalid character is encoded as its hex value between double
     * underscores; decodeXMLElementName restores the original name
     *
     * @param c
     * @return
     */
    private static String encodeInvalidChar(char c) {
        if (!isValidElementNameChar(c)) {
            // An invalid character becomes its hex code between double underscores, for example a
            // space becomes "__20__". Underscore itself is not a valid name char here, so it is
            // encoded too ("__5f__"), which keeps a literal "__" in the input from being read back
            // as an escape.
            return "__" + Integer.toHexString(c) + "__";
        } else {
            return new String(new char[] {c});
        }
    }

    public static String encodeXMLElementName(String s) {
        StringBuffer retString = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            retString.append(encodeInvalidChar(c));
        }

        return (retString.toString());
    }

    /**
     * using the hex value between double underscores, decode the characters of a string
     *
     * @param s
     * @return
     */
    public static String decodeXMLElementName(String s) {
        // The pattern only matches two to four hex digits, so it decodes what encodeInvalidChar
        // produces for characters from 0x10 upward. For example "a__20__b" becomes "a b".
        Pattern pattern = Pattern.compile("[_][_][a-fA-F0-9]{2,4}[_][_]");
        Matcher matcher = pattern.matcher(s);
        StringBuffer buf = new StringBuffer(s);

        while (matcher.find()) {
            // Stripping every underscore leaves just the hex digits; for example "__2d__" becomes
            // "2d", which decodeHex turns into 0x2d.
            String decodedS = decodeHex(stripUnderscores(buf.substring(matcher.start(), matcher.end())));
            buf.replace(matcher.start(), matcher.end(), decodedS);
            // Each replacement shortens the buffer, so the old match offsets no longer line up
            // with it. The matcher is reset on the new content and searches again from the start.
            matcher.reset(buf.toString());
        }

        return buf.toString();
    }

    private static String decodeHex(String hexValue) {
        char c = (char)Integer.parseInt(hexValue, 16);
        return new String(new char[] {c});
    }

    private static String stripUnderscores(String s) {
        char[] chars;
        StringBuffer sbuf = new StringBuffer();

        chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '_') {
                sbuf.append(chars[i]);
            }
        }

        return (sbuf.toString());
    }

    /**
     * Key for collecting the attribute names of both elements. Equality and hash use name and
     * namespace, so an attribute present on both sides is compared only once.
     */
    private static class AttributeTemplate {

        String name;
        Namespace namespace;

        public AttributeTemplate(String name, Namespace namespace) {
            this.name = name;
            this.namespace = namespace;
        }

        public Attribute createAttribute() {
            // Stands in for an absent attribute, with the same name and namespace and an empty
            // value.
            return new Attribute(name, "", namespace);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            AttributeTemplate that = (AttributeTemplate) o;

            if (name != null ? !name.equals(that.name) : that.name != null) {
                return false;
            }
            if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = (name != null ? name.hashCode() : 0);
            result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
            return result;
        }
    }
}
