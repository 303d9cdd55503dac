/*
 * Navigation state for the properties view: the site, a list of PropertySheetNavObjects, the
 * selected tab index, and a FocusedContext. PropertiesContentController reads it in
 * setViewStateFrom and builds it in getCurrentViewOnScreen. Equality depends on the inherited
 * fields, the site, and the selected objects of the first sheet only.
 */
package net.talvomex.rssp.console.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.history.NavigationObject;

public class PropertiesNavObject extends NavigationObject {

    SiteMemento siteMemento;

    List propertySheetNavObjects;

    int selectedPropertyIndex;

    FocusedContext navigationContext;

    /**
     * Leaves navigationContext null, so getFocusedObjectName and getFocusedObjectTypeName fail
     * until a context is supplied.
     */
    public PropertiesNavObject(String factoryName) {
        super(factoryName);
        propertySheetNavObjects = new ArrayList();
        selectedPropertyIndex = 0;
    }

    /**
     * The list is stored by reference, so later addPropertySheetNavObject calls change the
     * caller's list.
     */
    public PropertiesNavObject(String factoryName, List thePropertySheetNavObjects, String theFocusedObjectName, String theFocusedObjectTypeName, SiteMemento siteMemento) {
        super(factoryName);
        this.propertySheetNavObjects = thePropertySheetNavObjects;
        this.navigationContext = new FocusedContext(theFocusedObjectName, theFocusedObjectTypeName);
        this.siteMemento = siteMemento;
    }

    public PropertiesNavObject(String factoryName, List thePropertySheetNavObjects, FocusedContext focusedContext, SiteMemento siteMemento) {
        super(factoryName);
        this.propertySheetNavObjects = thePropertySheetNavObjects;
        this.navigationContext = focusedContext;
        this.siteMemento = siteMemento;
    }

    /**
     * Reads the selection from the first sheet alone; with no sheets it returns an immutable empty
     * list.
     */
    private List getSelectedObjects() {
        if (propertySheetNavObjects.size() > 0) {
            return ((PropertySheetNavObject) propertySheetNavObjects.get(0)).getSelectedObjects();
        }

        return Collections.EMPTY_LIST;
    }

    public String getFocusedObjectName() {
        return navigationContext.getFocusedObjectName();
    }

    public String getFocusedObjectTypeName() {
        return navigationContext.getFocusedObjectTypeName();
    }

    public int getSelectedPropertyIndex() {
        return selectedPropertyIndex;
    }

    public void setSelectedPropertyIndex(int selectedPropertyIndex) {
        this.selectedPropertyIndex = selectedPropertyIndex;
    }

    public List getPropertySheetNavObjects() {
        return propertySheetNavObjects;
    }

    public void addPropertySheetNavObject(PropertySheetNavObject thePropertySheetNavObject) {
        propertySheetNavObjects.add(thePropertySheetNavObject);
    }

    public SiteMemento getSiteMemento() {
        return siteMemento;
    }

    public void setSiteMemento(SiteMemento siteMemento) {
        this.siteMemento = siteMemento;
    }

    public FocusedContext getNavigationContext() {
        return navigationContext;
    }

    /**
     * Two objects with the same site and first-sheet selection are equal even if their selected
     * tab or focused context differs.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertiesNavObject)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final PropertiesNavObject propertiesNavObject = ((PropertiesNavObject) o);

        if (siteMemento != null ? !siteMemento.equals(propertiesNavObject.siteMemento) : propertiesNavObject.siteMemento != null) {
            return false;
        }
        if (!getSelectedObjects().equals(propertiesNavObject.getSelectedObjects())) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same fields as equals, combined with multiplier 29, so equal objects hash alike.
     */
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + (siteMemento != null ? siteMemento.hashCode() : 0);
        result = 29 * result + (getSelectedObjects() != null ? getSelectedObjects().hashCode() : 0);
        return result;
    }
}
