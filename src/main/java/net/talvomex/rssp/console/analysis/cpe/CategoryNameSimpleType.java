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
 * Category name is a list from database.
 *
 */
public class CategoryNameSimpleType extends SimpleType{
    
    public CategoryNameSimpleType(Element simpleTypeDef, SchemaHeader header) throws InvalidSchemaException {
        super(simpleTypeDef, header);
    }

    
    /**
     * Creates a database-backed list component for the "Category Name" column.
     */
    public TypeComponent createTypeComponent(TypeInstance instance, ErrorTracker errorTracker){
        // The column name passed here decides which add dialog DBTypeComponent opens; only "Tag
        // Name" gets the tag dialog.
        return new DBTypeComponent(instance, "Category Name");
    }
    
    /**
     * Any value is accepted; the selectable values come from the list component.
     */
    public void validate(Object value) throws ValidationException{
        // do nothing
    }
}
