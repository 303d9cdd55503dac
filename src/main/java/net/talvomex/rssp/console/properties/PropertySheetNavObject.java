package net.talvomex.rssp.console.properties;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

/**
 * object that stores navigation information for what an content controller is
 * viewing.
 */
public abstract class PropertySheetNavObject extends NavigationObject {
    protected Element propertySheetElement;
    protected List selectedObjects;

    /**
     * construct a navigation object using the specified controller class
     * and metadata
     * @param factoryName name of factory to use when creating controller,
     * allows for "creatable" elements in configuration page to specify whether regular Propertysheet or special form
     * @param thePropertySheetElement xml element for metadata
     * @param theSelectedObjects entities that are being displayed in the controller's view
     */
    public PropertySheetNavObject(String factoryName, Element thePropertySheetElement, List theSelectedObjects) {
        super(factoryName);
        propertySheetElement = thePropertySheetElement;
        selectedObjects = theSelectedObjects;
    }

    /**
     * create a controller for this navigation object, and initialize it from
     * this object.
     * @param context reference to the tab's context
     * @param factoryName name of subclass of controller to instantiate,
     * allows "creatable" elements to be special cased
     * @return new controller rendering data from this navigation object
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     */
    public PropertySheetContentController createPropertySheetController(TabContext context, String factoryName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Order matters: actions are created before the view state is copied from this object, and
        // the view state replaces the focused objects and definition the constructor received.
        PropertySheetContentController controller = constructPropertySheetController(context, factoryName);
        controller.createActions();
        controller.setViewStateFrom(this);
        return controller;
    }

    public abstract PropertySheetContentController constructPropertySheetController(TabContext context, String factoryName) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException;

    public List getSelectedObjects() {
        return selectedObjects;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropertySheetNavObject)) return false;

        if (!super.equals(o)) return false;

        final PropertySheetNavObject other = (PropertySheetNavObject) o;

        // Elements are compared with XmlUtil rather than by reference, so two separately parsed
        // but equal definitions count as the same navigation target.
        if (propertySheetElement != null ? !XmlUtil.equals(propertySheetElement, other.propertySheetElement, true) : other.propertySheetElement != null)
            return false;
        if (selectedObjects != null ? !selectedObjects.equals(other.selectedObjects) : other.selectedObjects != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = super.hashCode();
        // The element is left out of the hash because equals compares elements with XmlUtil,
        // so equal objects still share a hash.
        result = 29 * result;
        result = 29 * result + (selectedObjects != null ? selectedObjects.hashCode() : 0);
        return result;
    }

    /**
     * @return configuration info for the controller
     */
    public Element getPropertySheetElement() {
        return propertySheetElement;
    }
}
