/*
 * Stores a property-sheet view so it can be rebuilt.
 * SPCorePropertySheetContentController.getCurrentViewOnScreen creates one from its factory name,
 * sheet element and focused objects, and constructPropertySheetController later turns it back into
 * a new controller of that class.
 */
package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;

import org.jdom.Element;

public class SPCorePropertySheetNavObject extends PropertySheetNavObject {

   public SPCorePropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects) {
      super(factoryName,
            thePropertySheetElement,
            theSelectedObjects);
   }

   /**
    * Creates a SPCorePropertySheetContentController object to display the panel
    * represented by this NavigationObject
    *
    * @param context
    * @param factoryNameToUse 
    * @return a SPCorePropertySheetContentController object
    */
   public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

      // The new controller takes the caller's context and factoryNameToUse, not the factory name
      // given to the constructor.
      return new SPCorePropertySheetContentController(factoryNameToUse,
                                                      context,
                                                      selectedObjects,
                                  propertySheetElement);
   }
   
}
