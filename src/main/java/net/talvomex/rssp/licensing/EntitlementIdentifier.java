/*
 * Holds five regular expressions, for product, model, module, group and licensing model, read from
 * attributes of an EntitlementIdentifier XML element, and tests an entitlement's descriptions
 * against them. DatabaseRecordIdentifier builds these objects from its EntitlementIdentifier child
 * elements. An entitlement counts as identified only when all five expressions match their values
 * in full.
 */
package net.talvomex.rssp.licensing;

import org.jdom.Element;

/**
 * An EntitlementIdentifier object represents an Entitlement, and holds
 * a set of regular expressions. If these regular expressions match an 
 * Entitlement's attributes, then this EntitlementIdentifier identifies
 * the Entitlement. 
 *
 */
public class EntitlementIdentifier {
    /**
     * Never null after construction; each field holds either its attribute's text or "".
     */
    private String productTypeExpression;
    private String modelTypeExpression;
    private String moduleTypeExpression;
    private String groupTypeExpression;
    private String licensingModelExpression;
    
    /**
     * Attribute names are case-sensitive. No expression is compiled here, so an invalid pattern
     * only surfaces as a PatternSyntaxException when matches runs.
     */
    public EntitlementIdentifier(Element entitlementIdentifierElement) {
        productTypeExpression =
            entitlementIdentifierElement.getAttributeValue(
            "ProductTypeExpression");
        modelTypeExpression =
            entitlementIdentifierElement.getAttributeValue(
            "ModelTypeExpression");
        moduleTypeExpression =
            entitlementIdentifierElement.getAttributeValue(
            "ModuleTypeExpression");
        groupTypeExpression =
            entitlementIdentifierElement.getAttributeValue(
            "GroupTypeExpression");
        licensingModelExpression =
            entitlementIdentifierElement.getAttributeValue(
            "LicensingModelExpression");
        // A missing attribute becomes "", which matches only an empty or null description; a
        // pattern such as ".*" is needed to accept any value.
        if (productTypeExpression == null) {
            productTypeExpression = "";
        }
        if (modelTypeExpression == null) {
            modelTypeExpression = "";
        }
        if (moduleTypeExpression == null) {
            moduleTypeExpression = "";
        }
        if (groupTypeExpression == null) {
            groupTypeExpression = "";
        }
        if (licensingModelExpression == null) {
            licensingModelExpression = "";
        }
    }
    
    /**
     * Checks run in a fixed order, product, model, module, group and then licensing model, and
     * stop at the first failure. Example: with ProductTypeExpression "RS.*" and every other
     * expression ".*", the product "RSServer" with any other values returns true, while "XRS"
     * returns false at the first check.
     */
    public boolean matches(
        String productDescription,
        String modelDescription,
        String moduleDescription,
        String moduleGroupDescription,
        String licensingModel) {

        // Null arguments are turned into "" before matching, so a null never causes an exception
        // and is judged as an empty description.
        String productDescriptionNonNull = null;
        String modelDescriptionNonNull = null;
        String moduleDescriptionNonNull = null;
        String moduleGroupDescriptionNonNull = null;
        String licensingModelNonNull = null;
        if (productDescription == null) {
            productDescriptionNonNull = "";
        }
        else {
            productDescriptionNonNull = productDescription;
        }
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
        if (moduleGroupDescription == null) {
            moduleGroupDescriptionNonNull = "";
        }
        else {
            moduleGroupDescriptionNonNull = moduleGroupDescription;
        }
        if (licensingModel == null) {
            licensingModelNonNull = "";
        }
        else {
            licensingModelNonNull = licensingModel;
        }
        
        if (!productDescriptionNonNull.matches(productTypeExpression)) {
            return false;
        }
        
        if (!modelDescriptionNonNull.matches(modelTypeExpression)) {
            return false;
        }
        
        if (!moduleDescriptionNonNull.matches(moduleTypeExpression)) {
            return false;
        }
        
        // The group is compared like the other descriptions; DatabaseRecordIdentifier has no
        // matching expression for it.
        if (!moduleGroupDescriptionNonNull.matches(groupTypeExpression)) {
            return false;
        }
        
        // The licensing model is matched as text, so an expression such as "1|2" selects models by
        // their decimal digits.
        if (!licensingModelNonNull.matches(licensingModelExpression)) {
            return false;
        }

        return true;
    }
    
    /**
     * Returns the pattern text as read from the element, or "" when the attribute was absent; the
     * getters below behave the same way.
     */
    public String getProductTypeExpression() {
        return productTypeExpression;
    }
    
    public String getModelTypeExpression() {
        return modelTypeExpression;
    }
    
    public String getModuleTypeExpression() {
        return moduleTypeExpression;
    }
    
    public String getGroupTypeExpression() {
        return groupTypeExpression;
    }
    
    public String getLicensingModelExpression() {
        return licensingModelExpression;
    }
}
