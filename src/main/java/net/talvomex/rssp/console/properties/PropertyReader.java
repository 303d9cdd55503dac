/*
 * Turns each child of a properties XML element into a navigation object by reflection. The class
 * comes from the child's navClass attribute and is built through its (String, Element, List)
 * constructor. A null element gives no children. Each child that fails is reported and skipped, so
 * the result can be shorter than the element list.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

public class PropertyReader {

    private static final String PROPERTY_SHEET = "propertySheet";

    private static final String NAV_CLASS = "navClass";

    List propertySheetElements = new ArrayList();

    public PropertyReader(Element propertiesElement) {
        if (propertiesElement != null) {
            propertySheetElements.addAll(propertiesElement.getChildren());
        }
    }

    public List getPropertySheetNavObjects(String factoryName, TabContext context, List objects) {
        List propertySheetNavObjects = new ArrayList(propertySheetElements.size());

        for (Iterator it = propertySheetElements.iterator(); it.hasNext();) {
            Element propertySheetElement = (Element) it.next();

            try {
                Class navObjectClass = Class.forName(propertySheetElement.getAttributeValue(NAV_CLASS));

                // The class must declare a public constructor taking exactly String, Element and
                // List; getConstructor does not find any other.
                Constructor constructor = navObjectClass.getConstructor(new Class[]{String.class, Element.class, List.class});

                propertySheetNavObjects.add(constructor.newInstance(new Object[]{factoryName, propertySheetElement, objects}));
            }
            catch (Exception e) {
                context.showError(e);
            }
        }

        return propertySheetNavObjects;
    }

}
