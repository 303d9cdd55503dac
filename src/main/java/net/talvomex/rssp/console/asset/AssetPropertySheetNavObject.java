/*
 * Picks the property sheet controller for the selected assets. Exactly one selected object gets a
 * single-asset sheet and any other count gets a multi-asset sheet. Both sheets receive the same
 * criticality map given at construction.
 */
package net.talvomex.rssp.console.asset;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;

import org.jdom.Element;

public class AssetPropertySheetNavObject extends PropertySheetNavObject
{   
    /**
     * Passed unchanged to whichever sheet is built; this class never reads or changes it.
     */
    Map criticality;
    
    public AssetPropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects, Map criticality)
    {
        super(factoryName, thePropertySheetElement, theSelectedObjects);
        this.criticality = criticality;
    }
    
    public PropertySheetContentController constructPropertySheetController(TabContext context, String factoryNameToUse) throws NoSuchMethodException, IllegalAccessException,  InvocationTargetException, InstantiationException
    {
        List selected = getSelectedObjects();
        // Any count other than one, including zero, falls through to the multi-asset sheet.
        if( selected.size() == 1 )
            return new SingleAssetPropertySheet(factoryNameToUse, context, selected, getPropertySheetElement(), criticality );
        else
            return new MultiAssetPropertySheet(factoryNameToUse, context, selected, getPropertySheetElement(), criticality );
    }
}
