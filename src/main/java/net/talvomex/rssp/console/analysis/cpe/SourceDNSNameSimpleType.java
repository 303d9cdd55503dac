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
 * A implementation of the SimpleType class for an policy SourceDNSName SimpleType
 *
 */
public class SourceDNSNameSimpleType extends SimpleType {

    /**
     * Constructor
     *
     * @param simpleTypeDef Element containing the definition for the type
     * @param header        The schema header that is related to the type
     * @throws InvalidSchemaException If the schema is invalid
     */
    public SourceDNSNameSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        // Any InvalidSchemaException thrown by the superclass constructor propagates unchanged, so
        // no instance exists for a bad definition.
        super(simpleTypeDef, header);
    }

    /**
     * Creates the type component for an instance of this type
     * @param instance
     * @param errorTracker
     * @return The type component
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // The literal is the column name given to the database-backed list component, which keys
        // its values. Changing it changes which column is offered.
        return new DBTypeComponent(instance, "Source DNS Name");
    }

    /**
     * Handles the validation of this type
     *
     * @throws ValidationException Thrown if the type is invalid
     */
    public void validate(Object value) throws ValidationException {
    }
}
