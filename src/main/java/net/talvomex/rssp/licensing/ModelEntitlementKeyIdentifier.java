/*
 * Reads three regular expressions, for model type, module type and licensing model, plus an
 * optional EntitlementIdentifier child from an XML element, and tests value triples against those
 * expressions. matches succeeds only when all three values match their expressions in full.
 */
package net.talvomex.rssp.licensing;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class ModelEntitlementKeyIdentifier
{
	private String modelTypeExpression;
	private String moduleTypeExpression;
	private String licensingModelExpression;
	private EntitlementIdentifier entitlementIdentifier;
	
	public ModelEntitlementKeyIdentifier(Element modelEntitlementKeyIdentifierElement)
	{
		modelTypeExpression = modelEntitlementKeyIdentifierElement.getAttributeValue("ModelTypeExpression");
		moduleTypeExpression = modelEntitlementKeyIdentifierElement.getAttributeValue("ModuleTypeExpression");
		licensingModelExpression = modelEntitlementKeyIdentifierElement.getAttributeValue("LicensingModelExpression");
		
		// A missing attribute becomes the empty pattern, which String.matches accepts only for an
		// empty value, so any non-empty value then fails to match.
		if (modelTypeExpression == null) modelTypeExpression = "";
		if (moduleTypeExpression == null) moduleTypeExpression = "";
		if (licensingModelExpression == null) licensingModelExpression = "";
			
		entitlementIdentifier = null;
		
		List entitlementIdentifierElements = modelEntitlementKeyIdentifierElement.getChildren();
	
		for (Iterator i = entitlementIdentifierElements.iterator(); i.hasNext();)
		{
			Element current = (Element) i.next();

			if (current.getName().equals("EntitlementIdentifier"))
			{
				entitlementIdentifier = new EntitlementIdentifier(current);
				// Only the first EntitlementIdentifier child is used; without one the identifier
				// stays null.
				break;
			}
		}
	}

	public boolean matches(String modelType, String moduleType, String licensingModel)
	{
		String modelTypeNonNull = null;;
		String moduleTypeNonNull = null;;
		String licensingModelNonNull = null;
		
		// Null inputs are treated as empty strings, so they match only expressions that accept the
		// empty string, such as "" or ".*".
		if (modelType == null) modelTypeNonNull = ""; else modelTypeNonNull = modelType;
		if (moduleType == null) moduleTypeNonNull = ""; else moduleTypeNonNull = moduleType;
		if (licensingModel == null) licensingModelNonNull = ""; else licensingModelNonNull = licensingModel;

		// String.matches requires the whole value to match and compiles the pattern on each call;
		// a malformed expression throws PatternSyntaxException here, not in the constructor.
		if (!modelTypeNonNull.matches(modelTypeExpression))	
		{	 
			return false;
		}
		else if (!moduleTypeNonNull.matches(moduleTypeExpression))
		{
			return false;
		}
		else if (!licensingModelNonNull.matches(licensingModelExpression))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public String getModelTypeExpression()
	{
		return modelTypeExpression;
	}

	public String getModuleTypeExpression()
	{
		return moduleTypeExpression;
	}
	
	public String getLicensingModelExpression()
	{
		return licensingModelExpression;
	}

	public EntitlementIdentifier getEntitlementIdentifier()
	{
		return entitlementIdentifier;
	}
}
