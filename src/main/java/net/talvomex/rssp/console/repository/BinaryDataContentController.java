/*
 * Drives a console tab that lists binary data of one numeric type through a BinaryDataTable. The
 * table is created lazily the first time the view is requested, and refresh loads its rows off the
 * UI thread before passing them to the table on completion. The controller can be rebuilt from a
 * BinaryDataNavObject, which carries either the type and icon or a property sheet element plus a
 * SensorInfo. Saving does nothing because the table keeps its own changes, and the action menu
 * reuses actions from the table's action map.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.SaveProhibitedException;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

/**
 * Manages the tab presenting binary data to the user.
 */
public class BinaryDataContentController extends PropertySheetContentController {

    protected int binaryDataType;
    protected BinaryDataTable table;

    public BinaryDataContentController(
            String factoryName, TabContext context, List focusedObjects, Element propertyTabDef,
            int binaryDataType, Icon icon) {

        super(factoryName, context, focusedObjects, propertyTabDef);
        this.binaryDataType = binaryDataType;
        // Runs after the superclass constructor because it relies on title and icon as the
        // superclass left them.
        lateInitTitleAndIcon(icon);
    }

    private void lateInitTitleAndIcon(Icon icon) {

        // Only fills a title the superclass did not set, using a per-type key; type 3, for
        // example, looks up "BinaryDataType.3.label".
        if(title == null) {

            String binaryDataTypeC = Integer.toString(binaryDataType);
            title = I18n.getInstance().getI18n("BinaryDataType." + binaryDataTypeC + ".label");
        }
        // A null icon argument keeps whatever icon the superclass already set.
        if(icon != null) {
            this.icon = icon;
        }
    }

    @Override
    public JComponent getView() {
        initGui();
        return table;
    }


    /**
     * Creates the table at most once; later calls, including those from setViewStateFrom, keep the
     * table that already exists.
     */
    protected void initGui() {
        // defer hard work until we first are about to be shown
        if (table == null) {
            table = new BinaryDataTable(context, binaryDataType, icon);
        }
    }

    @Override
    public void refresh() {
        // getTableData runs in the background, and updateUI then hands the list to the table. The
        // table must already exist, so getView has to be called before refresh.
        context.executeAsynchronous(new AsynchronousCall() {
            @Override
            public Object execute() throws Exception {
                return table.getTableData();
            }

            @Override
            public void updateUI(Object result) {
                table.updateModel((List)result);
            }

            @Override
            public void onException(Throwable e) {
                context.showError(e);
            }
        });
    }

    @Override
    public NavigationObject getCurrentViewOnScreen() {
        try {
            // With no property sheet definition the nav object records the focused objects, type
            // and icon. Otherwise it records the definition and the first focused object, which
            // must be a SensorInfo.
            if (propertySheetDef == null) {
                return new BinaryDataNavObject(getFactoryName(), focusedObjects, binaryDataType, this.getIcon());
            }
            else {
                // This form reads the type back from the definition's binaryDataType attribute
                // instead of using this controller's field.
                return new BinaryDataNavObject(getFactoryName(), propertySheetDef, (SensorInfo)focusedObjects.get(0));
            }
        } catch (Exception e) {
            context.showError(e);
            return null;
        }
    }

    @Override
    public void setViewStateFrom(NavigationObject obj) {
        BinaryDataNavObject navObj = (BinaryDataNavObject)obj;

        try {
            binaryDataType = navObj.getBinaryDataType();
            initGui();
        } catch (Exception ex) {
            context.showError(ex);
        }
    }

    @Override
    protected void createActions() {
        // nothing to do (BinaryDataTable contains all actions)
    }

    @Override
    public void save() throws SaveProhibitedException {
        // don't do anything; table has "saved"  changes
    }

    @Override
    protected boolean areChangesSaved() {
        return true;
    }

    @Override
    public boolean populateActionMenu(JMenu actionMenu) {
        // Reads five actions from the table's action map, so the table must have been created
        // through getView first.
        actionMenu.add(table.getActionMap().get("iss.policy.viewEdit"));
        actionMenu.add(table.getActionMap().get("iss.policy.derive"));
        actionMenu.add(table.getActionMap().get("iss.policy.import"));
        actionMenu.add(table.getActionMap().get("iss.policy.export"));
        actionMenu.add(table.getActionMap().get("iss.menu.edit.delete"));
        return true;
    }

    @Override
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        // no view specific toolbar items
    }
}
