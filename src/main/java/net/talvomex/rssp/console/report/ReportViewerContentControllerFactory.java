package net.talvomex.rssp.console.report;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * Report viewer content controller factory.
 * 
 * Creates the report viewer content controller.
 * 
 */
public class ReportViewerContentControllerFactory
   extends ContentControllerFactory
{
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.ContentControllerFactory#createViewNavObject()
    */
   @Override
   public NavigationObject createViewNavObject()
   {
      // The no-argument constructor fills in this factory's class name, so the object restores
      // through this factory.
      return new ReportViewerNavigationObject();
   }
  
   /**
    * Constructor.
    * 
    * @param element
    *           the XML element containing any configuration for this content
    *           controller factory
    */
   public ReportViewerContentControllerFactory(Element element)
   {
      super("net.talvomex.rssp.console.report.ReportContentControllerFactory.viewName",
            ImageManager.getInstance()
               .getSmallIcon(ImageManager.ICON_LIST_REPORTS),
            element);
   }
   
   /* (non-Javadoc)
    * @see net.talvomex.rssp.console.ContentControllerFactory#createController(net.talvomex.rssp.console.TabContext)
    */
   @Override
   protected ContentController createController(TabContext context)
   {
      ReportViewerContentController viewer = new ReportViewerContentController(this.getFactoryName(), context);
      // The help action is registered on the controller's view, so it is part of that view's key
      // bindings.
      addHelpTopicAction(viewer.getView(), context);
      return viewer;
   }
}
