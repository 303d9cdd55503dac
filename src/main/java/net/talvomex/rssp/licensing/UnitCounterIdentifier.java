/*
 * Reads five regular expressions and a unit counter key from a JDOM element's attributes, and
 * tests five type strings against those expressions in two passes. A null value pairs only with a
 * null expression, and non-null values must fully match their expression. The key is returned
 * unchanged.
 */
package net.talvomex.rssp.licensing;

import org.jdom.Element;

public class UnitCounterIdentifier
{
    private String productTypeExpression;
    private String modelTypeExpression;
    private String moduleTypeExpression;
    private String moduleGroupTypeExpression;
    private String licensingModelExpression;
    private String unitCounterKey;

    public UnitCounterIdentifier(Element unitCounterIdentifierElement)
    {
        productTypeExpression = unitCounterIdentifierElement.getAttributeValue("ProductTypeExpression");
        modelTypeExpression = unitCounterIdentifierElement.getAttributeValue("ModelTypeExpression");
        moduleTypeExpression = unitCounterIdentifierElement.getAttributeValue("ModuleTypeExpression");
        // The module group expression comes from the GroupTypeExpression attribute.
        moduleGroupTypeExpression = unitCounterIdentifierElement.getAttributeValue("GroupTypeExpression");
        licensingModelExpression = unitCounterIdentifierElement.getAttributeValue("LicensingModelExpression");
        unitCounterKey = unitCounterIdentifierElement.getAttributeValue("UnitCounterKey");
    }

    public boolean matches(String productType, String modelType, String moduleType, String moduleGroupType, String licensingModel)
    {
        // First pass checks nulls only: a null value matches only a null expression, a non-null
        // value needs a non-null expression, and any mismatch fails at once, before any regex
        // runs.
        boolean productTypeMatchFound = false;
        if (productType == null) {
            if (productTypeExpression != null) {
                return false;
            }

            productTypeMatchFound = true;
        }
        else if (productTypeExpression == null) {
            return false;
        }

        boolean modelTypeMatchFound = false;
        if (modelType == null) {
            if (modelTypeExpression != null) {
                return false;
            }

            modelTypeMatchFound = true;
        }
        else if (modelTypeExpression == null) {
            return false;
        }

        boolean moduleTypeMatchFound = false;
        if (moduleType == null) {
            if (moduleTypeExpression != null) {
                return false;
            }

            moduleTypeMatchFound = true;
        }
        else if (moduleTypeExpression == null) {
            return false;
        }

        boolean moduleGroupTypeMatchFound = false;
        if (moduleGroupType == null) {
            if (moduleGroupTypeExpression != null) {
                return false;
            }

            moduleGroupTypeMatchFound = true;
        }
        else if (moduleGroupTypeExpression == null) {
            return false;
        }

        boolean licensingModelMatchFound = false;
        if (licensingModel == null) {
            if (licensingModelExpression != null) {
                return false;
            }

            licensingModelMatchFound = true;
        }
        else if (licensingModelExpression == null) {
            return false;
        }

        // Second pass uses String.matches, which must match the whole value: "ABC" passes against
        // "AB.*" but fails against "AB". A malformed expression throws PatternSyntaxException.
        if (!productTypeMatchFound) {
            productTypeMatchFound = productType.matches(productTypeExpression);
            if (!productTypeMatchFound) {
                return false;
            }
        }

        if (!modelTypeMatchFound) {
            modelTypeMatchFound = modelType.matches(modelTypeExpression);
            if (!modelTypeMatchFound) {
                return false;
            }
        }

        if (!moduleTypeMatchFound) {
            moduleTypeMatchFound = moduleType.matches(moduleTypeExpression);
            if (!moduleTypeMatchFound) {
                return false;
            }
        }

        if (!moduleGroupTypeMatchFound) {
            moduleGroupTypeMatchFound = moduleGroupType.matches(moduleGroupTypeExpression);
            if (!moduleGroupTypeMatchFound) {
                return false;
            }
        }
        if (!licensingModelMatchFound) {
            licensingModelMatchFound = licensingModel.matches(licensingModelExpression);
            if (!licensingModelMatchFound) {
                return false;
            }
        }
        // Reached only when all five checks pass, for example productType "X" with expression
        // "X|Y" and the other four null on both sides.
        return true;
    }

    public String getUnitCounterKey()
    {
        return unitCounterKey;
    }

}
