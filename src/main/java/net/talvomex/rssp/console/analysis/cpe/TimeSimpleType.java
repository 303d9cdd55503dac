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
 * <p>Title: TimeSimpleType</p>
 * <p>Description: A implementation of the SimpleType class for a time SimpleType</p>
 */
public class TimeSimpleType extends SimpleType {

    /**
     * Constructor
     *
     * @param simpleTypeDef Element containing the definition for the type
     * @param header        The schema header that is related to the type
     * @throws InvalidSchemaException If the schema is invalid
     */
    public TimeSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        // Any InvalidSchemaException thrown by the superclass constructor propagates unchanged, so
        // no instance exists for a bad definition.
        super(simpleTypeDef, header);
    }

    /**
     * Creates the type component for an instance of this type
     *
     * @return The type component
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        // The errorTracker is not passed on. Since validate accepts every value, checking of time
        // input is left to the component.
        TypeComponent returnVal = new TimeTypeComponent(instance);
        return returnVal;
    }

    /**
     * Handles the validation of this type
     *
     * @throws net.talvomex.cpe.type.ValidationException Thrown if the type is invalid
     */
    public void validate(Object value) throws ValidationException {
    }
}
