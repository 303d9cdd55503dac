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
 * <p>Title: TagNameSimpleType</p>
 * <p>Description: A implementation of the SimpleType class for a Tag Name SimpleType</p>
 */
public class TagNameSimpleType extends SimpleType {

    /**
     * Constructor
     *
     * @param simpleTypeDef Element containing the definition for the type
     * @param header        The schema header that is related to the type
     * @throws InvalidSchemaException If the schema is invalid
     */
    public TagNameSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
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
        // "Tag Name" is the column name that the component and its filter dialog use.
        TagNameTypeComponent tagNameTypeComponent = new TagNameTypeComponent(instance, "Tag Name");
        return tagNameTypeComponent;
    }

    /**
     * Handles the validation of this type
     *
     * @throws net.talvomex.cpe.type.ValidationException Thrown if the type is invalid
     */
    public void validate(Object value) throws ValidationException {
    }
}
