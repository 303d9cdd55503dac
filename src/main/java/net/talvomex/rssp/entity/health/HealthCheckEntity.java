/*
 * Describes one configured health check: its key, the lifecycle triggers it runs under, the check
 * class name, an optional threshold, raw constructor arguments and a data reader name. fromXML
 * builds it from a check element. It reads the simple values from attributes, and the threshold
 * and arguments from child elements in the element's own namespace. Equality depends on the key
 * alone.
 */
package net.talvomex.rssp.entity.health;

import java.util.EnumSet;

import net.talvomex.rssp.server.health.io.XMLHealthCheckThresholdPersistenceReader;
import net.talvomex.rssp.utils.EnumUtil;

import org.jdom.Element;

public class HealthCheckEntity extends HealthEntity {
    private EnumSet<HealthCheckEntityType> typeSet;       // associated lifecycle triggers
    private String classname;
    private HealthCheckThreshold threshold;
    private Element argsElement;       // constructor arguments
    private String dataReader;          // the DataReader associated with the Check

    /* XML Fields for serialization */
    public static final String CHECK_ELEMENT = "check";
    public static final String TYPE_ATTRIBUTE = "type";
    public static final String CLASSNAME_ATTRIBUTE = "checkClassname";
    public static final String DATAREADER_ATTRIBUTE = "dataReader";
    public static final String ARGS_ELEMENT = "arguments";
    public static final String TRIGGER_CONTEXT = "triggerContext";



    /**
     * Leaves the trigger set, class name, threshold, arguments and data reader null.
     */
    public HealthCheckEntity(String key) {
        super(key);
    }

    public HealthCheckEntity(String key, EnumSet<HealthCheckEntityType> typeSet, String classname,
                             HealthCheckThreshold threshold, Element argsElement,
                             String dataReader) {
        super(key);

        this.typeSet = typeSet;
        this.classname = classname;
        this.threshold = threshold;
        this.argsElement = argsElement;
        this.dataReader = dataReader;
    }


    public HealthCheckThreshold getThreshold() {
        return threshold;
    }


    public EnumSet<HealthCheckEntityType> getTypeSet() {
        return typeSet;
    }

    public String getClassname() {
        return classname;
    }

    public String getDataReader() {
        return dataReader;
    }

    public Element getArgsElement() {
        return argsElement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HealthCheckEntity)) return false;

        HealthCheckEntity other = (HealthCheckEntity) o;

        // Two entities with the same key are equal whatever their other fields hold, and two null
        // keys also compare equal.
        if (getKey() != null ? !getKey().equals(other.getKey()) : other.getKey() != null) return false;

        return true;
    }

    public static HealthCheckEntity fromXML(Element element) {
        // A missing attribute yields null for the key, the class name or the data reader.
        String key = element.getAttributeValue("key");
        String classname = element.getAttributeValue(CLASSNAME_ATTRIBUTE);
        String dataReader = element.getAttributeValue(DATAREADER_ATTRIBUTE);

        // The set starts empty, so a check element without a type attribute ends up with no
        // triggers.
        EnumSet<HealthCheckEntityType> typeSet = EnumSet.noneOf(HealthCheckEntityType.class);
        String type = element.getAttributeValue(TYPE_ATTRIBUTE);
        if (type != null) {
            // For example, "background,view" is split into "background" and "view", and each piece
            // is resolved through EnumUtil with UNKNOWN as the fallback. Pieces are not trimmed,
            // and the set drops duplicates.
            String[] types = type.split(",");           // comma-separated types
            for (String oneType : types) {
                HealthCheckEntityType entityType = EnumUtil.valueOfIgnoreCase(HealthCheckEntityType.class, oneType, HealthCheckEntityType.UNKNOWN);
                typeSet.add(entityType);
            }
        }

        /*
         * Build the thresholds
         */
        HealthCheckThreshold threshold = null;
        // Without a triggerContext child in the same namespace, the threshold stays null.
        Element thresholdElement = element.getChild(TRIGGER_CONTEXT, element.getNamespace());
        if (thresholdElement != null) {
            threshold = XMLHealthCheckThresholdPersistenceReader.readThreshold(thresholdElement, true);
        }

        /*
         * Parse the arguments
         */
        Element argsElement = element.getChild(ARGS_ELEMENT, element.getNamespace());

        // The arguments child is stored unparsed as a JDOM element, and is null when absent.
        return new HealthCheckEntity(key, typeSet, classname, threshold, argsElement, dataReader);
    }

    /**
     * UNKNOWN is the fallback fromXML passes when resolving each type string.
     */
    public enum HealthCheckEntityType {
        UNKNOWN, BACKGROUND, VIEW;
    }

    @Override
    public String toString() {
        return super.toString() + "HealthCheckEntity{" +
                "typeSet=" + typeSet +
                ", classname='" + classname + '\'' +
                ", threshold=" + threshold +
                ", argsElement=" + argsElement +
                ", dataReader=" + dataReader +
                '}';
    }
}
