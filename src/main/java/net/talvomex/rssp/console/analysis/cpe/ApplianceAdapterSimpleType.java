/*
 * Schema simple type whose editor is a DBTypeComponent created with the fixed string "Sensor
 * Adapter"; the error tracker argument is not used.
 */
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
 * Simple type whose component is used to select a sensor adapter.
 */
public class ApplianceAdapterSimpleType extends SimpleType {

    public ApplianceAdapterSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker) {
        return new DBTypeComponent(instance, "Sensor Adapter");
    }

    /**
     * Empty body: every value, including null, passes validation, and no ValidationException is
     * raised here.
     */
    public void validate(Object value) throws ValidationException {
    }
}
