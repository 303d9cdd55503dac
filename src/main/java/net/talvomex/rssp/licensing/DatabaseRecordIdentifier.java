/*
 * Describes a database record by three regular expressions read from attributes of an XML element,
 * together with the EntitlementIdentifier objects built from that element's EntitlementIdentifier
 * children. matches tests a model description, a module description and a licensing model against
 * the three expressions, each of which must match the whole string. The nested identifiers are
 * only collected here and handed out through getEntitlementIdentifiers.
 */
package net.talvomex.rssp.licensing;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * A DatabaseRecordIdentifier object represents a database, and includes
 * a set of regular expressions that identify certain attributes of the
 * database. If the regular expressions match the database's attributes,
 * then this DatabaseRecordIdentifier identifies the database.
 */
public class DatabaseRecordIdentifier {
    /**
     * Applied with String.matches, so each expression must cover the whole input, not just a part
     * of it.
     */
    private String modelTypeExpression;
    private String moduleTypeExpression;
    private String licensingModelExpression;
    /**
     * Raw Vector of EntitlementIdentifier objects, kept in document order.
     */
    private Vector entitlementIdentifiers;
    
    public DatabaseRecordIdentifier(Element databaseRecordIdentifierElement) {
        
        modelTypeExpression =
            databaseRecordIdentifierElement.getAttributeValue(
            "ModelTypeExpression");
        moduleTypeExpression =
            databaseRecordIdentifierElement.getAttributeValue(
            "ModuleTypeExpression");
        licensingModelExpression =
            databaseRecordIdentifierElement.getAttributeValue(
            "LicensingModelExpression");
        // An absent attribute becomes "", which matches only an empty description, so an omitted
        // expression does not act as a wildcard.
        if (modelTypeExpression == null) {
            modelTypeExpression = "";
        }
        if (moduleTypeExpression == null) {
            moduleTypeExpression = "";
        }
        if (licensingModelExpression == null) {
            licensingModelExpression = "";
        }
        
        entitlementIdentifiers = new Vector();
         
        // Only direct children named EntitlementIdentifier are kept; other child elements are
        // ignored without error.
        List entitlementIdentifierElements = 
            databaseRecordIdentifierElement.getChildren();
        Iterator iterator = entitlementIdentifierElements.iterator();
        while (iterator.hasNext()) {
            Element current = (Element)iterator.next();
            if (current.getName().equals("EntitlementIdentifier")) {
                EntitlementIdentifier identifier =
                    new EntitlementIdentifier(current);
                entitlementIdentifiers.add(identifier);
            }
        }
    }
    
    /**
     * Null arguments are treated as empty strings, and then each must match its expression in
     * full. Example: with ModelTypeExpression "Ent.*", the model description "Enterprise" passes,
     * while "Standard Enterprise" fails because the match is anchored at both ends. An invalid
     * pattern throws PatternSyntaxException here.
     */
    public boolean matches(
        String modelDescription,
        String moduleDescription,
        String licensingModel) {

        String modelDescriptionNonNull = null;
        String moduleDescriptionNonNull = null;
        String licensingModelNonNull = null;
        if (modelDescription == null) {
            modelDescriptionNonNull = "";
        }
        else {
            modelDescriptionNonNull = modelDescription;
        }
        if (moduleDescription == null) {
            moduleDescriptionNonNull = "";
        }
        else {
            moduleDescriptionNonNull = moduleDescription;
        }
        if (licensingModel == null) {
            licensingModelNonNull = "";
        }
        else {
            licensingModelNonNull = licensingModel;
        }
        
        if (!modelDescriptionNonNull.matches(modelTypeExpression)) {
            return false;
        }
        
        if (!moduleDescriptionNonNull.matches(moduleTypeExpression)) {
            return false;
        }
        
        // The licensing model arrives as a string, so a numeric model is compared by its text
        // form.
        if (!licensingModelNonNull.matches(licensingModelExpression)) {
            return false;
        }

        return true;
    }
    
    
    public String getModelTypeExpression() {
        return modelTypeExpression;
    }
    
    public String getModuleTypeExpression() {
        return moduleTypeExpression;
    }
    
    public String getLicensingModelExpression() {
        return licensingModelExpression;
    }
    
    /**
     * Returns the stored Vector itself, so changes made by a caller affect this identifier.
     */
    public Vector getEntitlementIdentifiers() {
        return entitlementIdentifiers;
    }
}
