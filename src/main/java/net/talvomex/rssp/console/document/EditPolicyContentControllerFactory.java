/*
 * Registers the policy-editing view under its title key with the small document icon, and passes
 * the memento to the superclass. For history it supplies an empty EditPolicyVersionNavObject that
 * carries only the factory name. For tabs it supplies an EditPolicyContentController that shows
 * its title.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class EditPolicyContentControllerFactory extends ContentControllerFactory {

    public EditPolicyContentControllerFactory(Element memento) {
        super("iss.document.edit.policy.viewTitle",
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT),
                memento);
    }

    public NavigationObject createViewNavObject() {
        return new EditPolicyVersionNavObject(getFactoryName());
    }

    protected ContentController createController(TabContext context) {
        return new EditPolicyContentController(getFactoryName(), context);
    }
}
