/*
 * Shows an embedded browser panel inside a tab and records its URL and title for navigation
 * history. getCurrentViewOnScreen captures the current URL as a BrowserViewNavObject.
 * setViewStateFrom restores one by retitling the active tab and then opening its URL.
 */
package net.talvomex.rssp.console.browser;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.SPHeavyBrowserPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.BrowserViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;

public class BrowserContentController extends ContentController
{

     private JPanel outerPanel;
	 /**
	  * The panel starts on about:blank until a navigation object opens a URL.
	  */
	 private SPHeavyBrowserPanel browserPanel = new SPHeavyBrowserPanel("about:blank","");


	public BrowserContentController(String name, TabContext context)
	{
		super(name, context);
		 this.outerPanel = new JPanel(new BorderLayout());
	     this.outerPanel.add( browserPanel);

	}

	 public JComponent getView()
	  {
	    return outerPanel;
	  }

	public void refresh()
	{
		//do nothing
	}

	public NavigationObject getCurrentViewOnScreen() {
		return new BrowserViewNavObject(browserPanel.getUrl(),getTitle());
	}



	/**
	 * Any other NavigationObject type is ignored.
	 */
	public void setViewStateFrom(NavigationObject obj) {
		if(obj instanceof BrowserViewNavObject) {
			BrowserViewNavObject nav = (BrowserViewNavObject)obj;
			this.title = nav.getTitle();

			// The title must be assigned before this call so the tab shows the restored title.
			context.getWindowContext().getActiveTabController().setViewTitle(this);
			browserPanel.openAbsoluteUrl(nav.getURL());
		}
	}

	/**
	 * Releases the browser panel after the base class cleanup.
	 */
	public void dispose(){
		super.dispose();
		this.browserPanel.dispose();
		browserPanel.removeNotify();
	}
}
