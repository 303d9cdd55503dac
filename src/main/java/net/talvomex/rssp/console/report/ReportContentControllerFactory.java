/*
 * Registers the reports view with the console. The superclass receives an i18n key for the view
 * name, the small list-reports icon and the configuration element. createController builds a
 * ReportContentController and attaches a help-topic action to its view.
 */
package net.talvomex.rssp.console.report;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.FilterViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class ReportContentControllerFactory extends ContentControllerFactory {

	public ReportContentControllerFactory(Element element) {
		super(
				"net.talvomex.rssp.console.report.ReportContentControllerFactory.viewName",// $NON-NLS-1$
				ImageManager.getInstance().getSmallIcon(
						ImageManager.ICON_LIST_REPORTS), element);
	}

	public NavigationObject createViewNavObject() {
		// Navigation objects for this view are keyed by the factory's class name.
		return new FilterViewNavObject(this.getClass().getName());
	}

	protected ContentController createController(TabContext context) {
		ReportContentController controller = new ReportContentController(
				getFactoryName(), context);
		addHelpTopicAction(controller.getView(), context);
		return controller;
	}
	
	
}
