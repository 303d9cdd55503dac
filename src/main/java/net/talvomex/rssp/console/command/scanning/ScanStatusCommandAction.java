package net.talvomex.rssp.console.command.scanning;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Shows the scan jobs of the selected site or group: its command job properties, filtered to
 * the scanning category, in a new tab.
 */
public class ScanStatusCommandAction extends BlockableTabAppAction {

    private TreeController controller;

    public ScanStatusCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SCAN_STATUS), context);
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                ManagedObject mo = ScanStatusCommandAction.this.controller.getCurrentManagedObject();
                return mo != null && (mo.isGroup() || mo.isSite());
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        ManagedObject mo = controller.getCurrentManagedObject();
        if (mo == null) {
            return;
        }
        String factoryName = PropertiesContentControllerFactory.class.getName();
        List propertySheetNavObjects = mo.getPropertySheetNavObjects(factoryName, context);
        PropertiesNavObject properties = new PropertiesNavObject(factoryName, propertySheetNavObjects,
                mo.getName(), mo.getName(), context.getCurrentSite());
        for (int i = 0; i < propertySheetNavObjects.size(); i++) {
            PropertySheetNavObject sheet = (PropertySheetNavObject) propertySheetNavObjects.get(i);
            if (sheet instanceof CommandJobPropertySheetNavObject) {
                properties.setSelectedPropertyIndex(i);
                MultiChoiceFilter filter = new MultiChoiceFilter("category",
                        Collections.singletonList(I18n.getInstance().getI18n("CommandJobObjectRenderer.scanning")));
                HashMap map = new HashMap();
                map.put(filter.getFilterViewName(), filter);
                ((CommandJobPropertySheetNavObject) sheet).setState(new FilterTableViewState(new FilterViewState(map), null));
            }
        }
        context.navigateInNewTab(properties, true);
    }
}
