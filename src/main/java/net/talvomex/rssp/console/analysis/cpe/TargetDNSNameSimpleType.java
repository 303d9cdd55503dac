package net.talvomex.rssp.console.analysis.cpe;

import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.type.SimpleType;
import net.talvomex.cpe.type.ValidationException;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

/**
 * A implementation of the SimpleType class for an policy TargetDNSName SimpleType
 *
 */
public class TargetDNSNameSimpleType extends SimpleType {

    /**
     * Constructor
     *
     * @param simpleTypeDef Element containing the definition for the type
     * @param header        The schema header that is related to the type
     * @throws InvalidSchemaException If the schema is invalid
     */
    public TargetDNSNameSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    /**
     * Creates the type component for an instance of this type
     *
     * @return The type component
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return new DBTypeComponent(instance, "Target DNS Name");
    }

    /**
     * Handles the validation of this type
     *
     * @throws ValidationException Thrown if the type is invalid
     */
    public void validate(Object value) throws ValidationException {
    }
}
