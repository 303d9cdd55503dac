package net.talvomex.rssp.console.centralResponse;

import javax.swing.Icon;

import net.talvomex.rssp.console.document.PolicyDeployObjectsContentController;
import net.talvomex.rssp.console.history.NavigationObject;

/**
 * Entry of the central response tree that leads to the policy deployment objects view, with the
 * title and icon that view takes on.
 */
public class PolicyDeployNavObject extends NavigationObject {

    private final String title;
    private final Icon icon;

    public PolicyDeployNavObject(String title, Icon icon) {
        super(PolicyDeployObjectsContentController.class.getName());
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }
}
