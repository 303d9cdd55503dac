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
 * This class is a shortcut to create filter editing components for cvss base scores.  It basically only allows
 * them to be selected as being between 0.0 and 10.0
 * 
 *
 */
public class CvssSimpleType extends SimpleType{
    /**
     * Supplies CvssTypeComponent, which caps base scores at 10.
     */
    public CvssSimpleType(Element element, SchemaHeader schemaHeader) throws InvalidSchemaException {
        super(element, schemaHeader);
    }
    

    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker){
        return new CvssTypeComponent(instance); 
    }    

    /**
     * Range checks happen in CvssTypeComponent.isFilterValid.
     */
    public void validate(Object value) throws ValidationException{
        // do nothing
    }
    
}
