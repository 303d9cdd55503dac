/*
 * A tabbed pane of health modules. Each tab's content is built by a module factory that
 * HealthPanelFactory creates from an XML element. Each tab's header is a HealthTabbedPaneComponent
 * showing a title and icon. The change listener uses oldSelection to foreground the newly selected
 * header and background the previous one. Selecting by title and reading the current title both go
 * through these headers rather than the tab titles.
 */
package net.talvomex.rssp.console.health;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TabbedPaneUI;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TabbedPaneComponent;
import net.talvomex.rssp.entity.health.HealthComponentResult;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This is the class for showing the health tabs, always selects the first tab initially
 *
 */
public class ModulePanel extends JTabbedPane implements ChangeListener {
	HealthPanelFactory factory;
	TabContext context;
	HealthComponentResult healthResult;
	/**
	 * Starts at 0 because the first tab added becomes the selection.
	 */
	int oldSelection = 0;
	
    private static Logger logger = Logger.getLogger(ModulePanel.class); 

	public ModulePanel(HealthComponentResult healthResult, HealthPanelFactory healthPanelFactory, TabContext context) {
		super();
		setUI(new ModuleTabbedPaneUI());
		this.factory = healthPanelFactory;
		this.context = context;
		this.healthResult = healthResult;
		addChangeListener(this);
	}	
	
	public void stateChanged(final ChangeEvent e) {
		// The cast requires every tab header to be a HealthTabbedPaneComponent; headers not yet
		// set come back null and are skipped.
		HealthTabbedPaneComponent tab = (HealthTabbedPaneComponent)getTabComponentAt(getSelectedIndex());
		if (tab!=null) {tab.setLabelAsForeground();}
		tab = (HealthTabbedPaneComponent)getTabComponentAt(oldSelection);
		if (tab!=null) {tab.setLabelAsBackground();}
		oldSelection = getSelectedIndex();
	}
	
	@Override
	public void setUI(TabbedPaneUI ui) {
		super.setUI(ui);
	}

	public void addPanel(String title, Icon icon, Element moduleView) {
        HealthModuleFactoryInterface moduleFactory = null;

        try {
        	moduleFactory = this.factory.constructModule(moduleView);
        } catch (Exception e) {
            // On failure no tab is added for this element.
            logger.error("Failed to construct factory for healthModule", e);
            return;
        }

        Component c = moduleFactory.construct(this.healthResult, moduleView, this.context);

        addPanel(title, icon, c);
	}
	
	public void addPanel(String title, Icon icon, Component c) {
       	// The tab title is null because the header component set below carries the title.
       	super.addTab(null, c);
       	int insertIndex = getTabCount()-1; 
       	   	
       	HealthTabbedPaneComponent tabComponent = new HealthTabbedPaneComponent(title, icon);               
       	// When the first tab is added to an empty pane, addTab selects index 0 and fires
       	// stateChanged before any header exists, so the listener does nothing. Here insertIndex 0
       	// equals the selected index 0, so the header is foregrounded directly.
       	if (insertIndex == getSelectedIndex())  {
       		tabComponent.setLabelAsForeground();
       	}
       	super.setTabComponentAt(insertIndex, tabComponent);
	}
	
	/**
	 * Matching ignores case and stops at the first hit; a null title or no match leaves the
	 * selection unchanged.
	 */
	public void setSelectedModuleByTitle(String title) {
		if (title!=null) {
			Component c;
			for (int tabIndex=0; tabIndex < getTabCount(); tabIndex++) {
				c = getTabComponentAt(tabIndex);
				if (c instanceof TabbedPaneComponent) {
					TabbedPaneComponent tabComponent = (TabbedPaneComponent)c;
					if (title.equalsIgnoreCase(tabComponent.getTitle())) {
						setSelectedIndex(tabIndex);
						return;
					}
				}
			}
		}
	}
	
	public String getCurrentModuleTitle() {
		int index = getSelectedIndex();
		// The index is -1 when there are no tabs; then, or when the header is not a
		// TabbedPaneComponent, "" is returned.
		if (index>=0) {
			Component c = getTabComponentAt(index);
			if (c instanceof TabbedPaneComponent) {
				TabbedPaneComponent tabComponent = (TabbedPaneComponent)c;
				return tabComponent.getTitle();
			}
		}
		return "";
	}
}
