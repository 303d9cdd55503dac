package net.talvomex.cpe.model;

import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.schema.SchemaSet;
import net.talvomex.cpe.schema.SchemaStringConstants;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A value of the policy: an attribute, a child element of simple type, or the text of an element,
 * checked by its simple type.
 */
public class TypeInstance implements SchemaStringConstants {

    public static final int ATTRIBUTE_VALUE = 0;
    public static final int ELEMENT_VALUE = 1;
    public static final int TEXT_VALUE = 2;

    private final CompositePolicyElement owner;
    private final Element declaration;
    private final String name;
    private final int kind;
    private final SimpleType type;
    private final boolean required;
    private final String nameMappingPrefix;
    private String value;

    TypeInstance(CompositePolicyElement owner, Element declaration, String name, int kind, SimpleType type, boolean required) {
        this.owner = owner;
        this.declaration = declaration;
        this.name = name;
        this.kind = kind;
        this.type = type;
        this.required = required || getFixedValue() != null && kind != ATTRIBUTE_VALUE;
        nameMappingPrefix = kind == TEXT_VALUE ? owner.getNameMappingPrefix() : owner.getNameMappingPrefix() + "." + name;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public SimpleType getType() {
        return type;
    }

    public CompositePolicyElement getOwner() {
        return owner;
    }

    public Element getDeclaration() {
        return declaration;
    }

    public PluginContext getContext() {
        return owner.getContext();
    }

    public String getNameMappingPrefix() {
        return nameMappingPrefix;
    }

    public String getLabel() {
        return kind == TEXT_VALUE ? owner.getLabel() : PolicyElement.getLabel(declaration, nameMappingPrefix, name);
    }

    public String getHelp() {
        return PolicyElement.getHelp(declaration, nameMappingPrefix);
    }

    public String getHelpURL() {
        return SchemaSet.getCpeAttribute(declaration, CPE_HELP_URL);
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isHidden() {
        return "true".equals(SchemaSet.getCpeAttribute(declaration, CPE_HIDDEN));
    }

    public boolean isSecret() {
        return type.isSecret() || "true".equals(SchemaSet.getCpeAttribute(declaration, CPE_SECRET));
    }

    public boolean isReadOnly() {
        return getFixedValue() != null;
    }

    private String getFixedValue() {
        return declaration != null ? declaration.getAttributeValue(FIXED) : null;
    }

    private String getDefaultValue() {
        String fixed = getFixedValue();
        if (fixed != null) {
            return fixed;
        }
        return declaration != null ? declaration.getAttributeValue(DEFAULT) : null;
    }

    /**
     * @return true if the value is written into the policy
     */
    public boolean isPresent() {
        return value != null || required;
    }

    /**
     * @return the value; an absent value reads as its default, or "" if it has none
     */
    public Object getValue() {
        if (value != null) {
            return value;
        }
        String defaultValue = getDefaultValue();
        return defaultValue != null ? defaultValue : "";
    }

    /**
     * Checks the value against the type and stores it. An invalid value is not stored; it is
     * recorded as an error of the policy until a valid value is set. An empty value of an optional
     * value removes it from the policy.
     */
    public void setValue(Object newValue) throws ValidationException {
        String text = newValue != null ? newValue.toString() : "";
        ErrorTracker errorTracker = owner.getPolicy().getErrorTracker();
        if (text.length() == 0 && !required) {
            errorTracker.clearError(this);
            if (value != null) {
                value = null;
                owner.getPolicy().fireValueChanged(this);
            }
            return;
        }
        try {
            type.validate(text);
        } catch (ValidationException e) {
            errorTracker.setError(this, getLabel() + ": " + e.getMessage());
            throw e;
        }
        errorTracker.clearError(this);
        String oldValue = isPresent() ? String.valueOf(getValue()) : null;
        value = text;
        if (!text.equals(oldValue)) {
            owner.getPolicy().fireValueChanged(this);
        }
    }

    /**
     * Sets the value read from a document, without telling anyone.
     */
    void load(String loadedValue) {
        value = loadedValue;
    }

    void validate(ErrorTracker errorTracker) {
        if (!isPresent()) {
            errorTracker.clearError(this);
            return;
        }
        try {
            type.validate(getValue());
            errorTracker.clearError(this);
        } catch (ValidationException e) {
            errorTracker.setError(this, getLabel() + ": " + e.getMessage());
        }
    }

    public String toString() {
        return getLabel() + "=" + getValue();
    }
}
