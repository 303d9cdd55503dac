/*
 * Registers the policy comparison view. It supplies the view's title key and the small document
 * icon, creates DiffPolicyContentController instances, and creates blank navigation objects that
 * carry only the factory name.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class DiffPolicyContentControllerFactory extends ContentControllerFactory {

    public DiffPolicyContentControllerFactory(Element element) {
        super("iss.document.policy.diff.viewTitle",
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT),
              element);
    }

    /**
     * The blank object has no versions; those are set only by the three-argument
     * DiffPolicyVersionNavObject constructor.
     */
    public NavigationObject createViewNavObject() {
        return new DiffPolicyVersionNavObject(getFactoryName());
    }

    protected ContentController createController(TabContext context) {
        return new DiffPolicyContentController(getFactoryName(), context);
    }

}
