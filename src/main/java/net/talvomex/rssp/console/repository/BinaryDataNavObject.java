/*
 * Records the state needed to rebuild a BinaryDataContentController for navigation history. One
 * constructor reads the binary data type from the property sheet element and wraps a single
 * SensorInfo, leaving the icon null. The other takes the selected objects, type and icon directly
 * with no element. constructPropertySheetController passes this state back into a new controller.
 */
package net.talvomex.rssp.console.repository;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

public class BinaryDataNavObject extends PropertySheetNavObject {
    int binaryDataType;
    Icon icon;

    public BinaryDataNavObject(String factoryName, Element thePropertySheetElement, SensorInfo info) {
        super(factoryName, thePropertySheetElement, Collections.singletonList(info));

        String binaryDataTypeString = propertySheetElement.getAttributeValue("binaryDataType");
        // Throws NumberFormatException when the binaryDataType attribute is missing or not a whole
        // number.
        binaryDataType = Integer.parseInt(binaryDataTypeString);
    }

    public BinaryDataNavObject(String factoryName, List selectedObjects, int binaryDataType, Icon icon) {
        super(factoryName, null, selectedObjects);
        this.binaryDataType = binaryDataType;
        this.icon = icon;
    }

    @Override
    public PropertySheetContentController constructPropertySheetController(
            TabContext context, String factoryNameToUse) {

        // The element is null when the second constructor was used, which steers the new
        // controller toward its type-and-icon form.
        return new BinaryDataContentController(factoryNameToUse, context,
                selectedObjects, propertySheetElement, binaryDataType, icon);
    }

    public int getBinaryDataType() {
        return binaryDataType;
    }
}
