/*
 * Navigation node for a repository property sheet that carries the RepositoryItemStrategy its
 * content controller will use. The strategy is either named by the sheet element's strategy
 * attribute and built reflectively with the SensorInfo's role, or passed in directly.
 * constructPropertySheetController hands the strategy, the selection and the element to a
 * RepositoryContentController.
 */
package net.talvomex.rssp.console.repository;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

public class RepositoryNavObject extends PropertySheetNavObject {
	SensorInfo sensorInfo;
	RepositoryItemStrategy strategy;

	public RepositoryNavObject(
		String factoryName,
		Element thePropertySheetElement,
		SensorInfo info)
		throws
			ClassNotFoundException,
			NoSuchMethodException,
			IllegalAccessException,
			InvocationTargetException,
			InstantiationException {
		super(
			factoryName,
			thePropertySheetElement,
			Collections.singletonList(info));
		this.sensorInfo = info;
		// The named class must be a RepositoryItemStrategy with a public constructor taking one
		// Sensor; a failure to load or call it propagates as one of the declared checked
		// exceptions.
		String strategyClassname =
			propertySheetElement.getAttributeValue("strategy");
		Class strategyClass = Class.forName(strategyClassname);
		Constructor ctor =
			strategyClass.getConstructor(new Class[] { Sensor.class });
		this.strategy =
			(RepositoryItemStrategy) ctor.newInstance(
				new Object[] { sensorInfo.getRole()});
	}
    
    public RepositoryNavObject(String factoryName, RepositoryItemStrategy aStrategy, List selectedObjects) {
        // Passes no element to the superclass, and uses the given strategy instead of reading one
        // from an element.
        super(factoryName, null, selectedObjects);
        strategy = aStrategy;
    }

    @Override
    public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse) {
        return new RepositoryContentController(factoryNameToUse, context, selectedObjects, 
            propertySheetElement, strategy);
    }
	public RepositoryItemStrategy getStrategy() {
		return strategy;
	}

}
