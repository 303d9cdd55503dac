package net.talvomex.cpe;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Text of the editor. {@link #get(String, String)} reads the editor's own bundles
 * (net/talvomex/cpe/&lt;bundle&gt;.properties); {@link #getSch(String)} reads the strings that come
 * with the loaded schemas, keyed by name mapping prefix, for example ".policy.Severity.add";
 * {@link #findSch(Element, String)} reads only the strings of the schema that holds a declaration.
 * A missing key gives the key itself.
 */
public final class I18n {

    private static final Logger logger = Logger.getLogger(I18n.class.getName());

    private static final String BUNDLE_PREFIX = "net.talvomex.cpe.";

    private static final Map schemaStrings = new HashMap();

    private static final Map stringsBySchema = new WeakHashMap();

    private I18n() {
    }

    public static String get(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_PREFIX + bundle).getString(key);
        } catch (MissingResourceException e) {
            logger.log(Level.FINE, "missing text " + bundle + ":" + key);
            return key;
        }
    }

    public static String get(String bundle, String key, Object[] arguments) {
        return MessageFormat.format(get(bundle, key), arguments);
    }

    public static String getSch(String key) {
        String value = findSch(key);
        return value != null ? value : key;
    }

    /**
     * @return the schema string for the key, or null if no loaded schema has it
     */
    public static String findSch(String key) {
        synchronized (schemaStrings) {
            return (String) schemaStrings.get(key);
        }
    }

    /**
     * @return the string for the key that came with the schema holding the declaration, or null
     */
    public static String findSch(Element declaration, String key) {
        Element schema = declaration;
        while (schema.getParentElement() != null) {
            schema = schema.getParentElement();
        }
        synchronized (schemaStrings) {
            Properties strings = (Properties) stringsBySchema.get(schema);
            return strings != null ? strings.getProperty(key) : null;
        }
    }

    /**
     * Adds the strings that came with a schema, given by its root element; a later schema's string
     * replaces an earlier one.
     */
    public static void addSchemaStrings(Element schema, Properties strings) {
        synchronized (schemaStrings) {
            stringsBySchema.put(schema, strings);
            for (Iterator i = strings.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                schemaStrings.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
