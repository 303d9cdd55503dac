/*
 * Opens the tree controller's login dialog so the user can connect a new site, with duplicate-site
 * checking turned on. AddSiteActionEnabler keeps the action enabled only while a
 * GenericTreeController is active, which is the case that actionPerformed requires.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class AddSiteAction
    extends
        BlockableTabAppAction
{
    public AddSiteAction(String nameLabel, TabContext context)
    {
        super(
            I18n.getInstance().getI18n(nameLabel),
            ImageManager.getInstance().getSmallIcon(ImageManager.SITE_CONNECTED),
            context);

        putValue(
            LONG_DESCRIPTION,
            I18n.getInstance().getI18n(nameLabel + ".description"));

        addActionEnabler(new AddSiteActionEnabler(context));
    }

    public void actionPerformed(ActionEvent e)
    {
        ContentController contentController
                = context.getActiveContentController();

        if (contentController instanceof GenericTreeController)
        {
            GenericTreeController controller
                    = (GenericTreeController) contentController;
            LoginDialog dialog = controller.createLoginDialog();
            dialog.setCheckForDuplicateSites(true);
            dialog.show();
        }
        else
        {
            // Reaching this branch means the action fired while its enabler would report it as
            // disabled, so it is treated as a programming error and thrown unchecked.
            throw new RuntimeException(
                    "Current content controller is not a TreeController.  "
                    + "Cannot add a new site when a tree is not present."
                    );
        }
    }
}
