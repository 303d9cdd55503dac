package net.talvomex.cpe.schema;

/**
 * Names the editor reads in schemas. Besides the XML Schema elements, the editor reads attributes
 * in the cpe namespace on element, attribute and type declarations:
 * <ul>
 * <li>{@code cpe:hidden="true"}: kept in the document but not shown.</li>
 * <li>{@code cpe:label}, {@code cpe:help}, {@code cpe:helpURL}: text shown for the declaration
 * (otherwise the schema strings "&lt;prefix&gt;.label" and "&lt;prefix&gt;.help" are used).</li>
 * <li>{@code cpe:class}: on a simple type, the SimpleType class that implements it.</li>
 * <li>{@code cpe:secret="true"}: the value is masked and left out of censored copies.</li>
 * <li>{@code cpe:inline="true"}: a child element shown within its parent's details.</li>
 * <li>{@code cpe:key}: on a list element, the attribute that identifies its items.</li>
 * <li>{@code cpe:supportDataLoader}: on a list element, the ListSupportDataLoader class that
 * fills it.</li>
 * <li>{@code cpe:importType}: on a list element, the type of the management context importer
 * that supplies items for it.</li>
 * <li>{@code cpe:referenceNamespace}, {@code cpe:referenceSchemaVersion} or
 * {@code cpe:referenceDocument}, and {@code cpe:referencePath}: on a simple type, its values are
 * the nodes the XPath selects in another policy or support document.</li>
 * </ul>
 */
public interface SchemaStringConstants {

    String XSD_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";
    String CPE_NAMESPACE_URI = "http://www.talvomex.net/cml/cpe";

    String SCHEMA = "schema";
    String INCLUDE = "include";
    String IMPORT = "import";
    String ELEMENT = "element";
    String ATTRIBUTE = "attribute";
    String ATTRIBUTE_GROUP = "attributeGroup";
    String GROUP = "group";
    String COMPLEX_TYPE = "complexType";
    String SIMPLE_TYPE = "simpleType";
    String SEQUENCE = "sequence";
    String CHOICE = "choice";
    String ALL = "all";
    String COMPLEX_CONTENT = "complexContent";
    String SIMPLE_CONTENT = "simpleContent";
    String EXTENSION = "extension";
    String RESTRICTION = "restriction";
    String ANNOTATION = "annotation";
    String DOCUMENTATION = "documentation";

    String NAME = "name";
    String TYPE = "type";
    String REF = "ref";
    String BASE = "base";
    String USE = "use";
    String REQUIRED = "required";
    String DEFAULT = "default";
    String FIXED = "fixed";
    String MIN_OCCURS = "minOccurs";
    String MAX_OCCURS = "maxOccurs";
    String UNBOUNDED = "unbounded";
    String VALUE = "value";
    String SCHEMA_LOCATION = "schemaLocation";
    String TARGET_NAMESPACE = "targetNamespace";
    String SCHEMA_VERSION = "schema-version";

    String CPE_HIDDEN = "hidden";
    String CPE_LABEL = "label";
    String CPE_HELP = "help";
    String CPE_HELP_URL = "helpURL";
    String CPE_CLASS = "class";
    String CPE_SECRET = "secret";
    String CPE_INLINE = "inline";
    String CPE_KEY = "key";
    String CPE_SUPPORT_DATA_LOADER = "supportDataLoader";
    String CPE_IMPORT_TYPE = "importType";
    String CPE_REFERENCE_NAMESPACE = "referenceNamespace";
    String CPE_REFERENCE_SCHEMA_VERSION = "referenceSchemaVersion";
    String CPE_REFERENCE_DOCUMENT = "referenceDocument";
    String CPE_REFERENCE_PATH = "referencePath";
}
