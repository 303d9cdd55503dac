package net.talvomex.rssp.console.help;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.remote.interfaces.ServerPropertyService;

public class HelpAboutAction extends AppAction {

    // the window context
    protected WindowContext context = null;

    // the unknown string is used as a reference, in the case that the
    // retrieval of the server version fails.
    protected static final String UNKNOWN;

    static {
        // Looked up once when the class loads; HelpAboutDialog compares dates against this exact
        // string.
        UNKNOWN = I18n.getInstance().getI18n("iss.menu.help.about.version.unknown");
    }

    public HelpAboutAction(String name, WindowContext windowContext) {

        // set the action text
        super(I18n.getInstance().getI18n(name));

        // remember the windowcontext
        this.context = windowContext;

        // this is used for the menu-label
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void actionPerformed(ActionEvent evt) {

        // Defaults hold if the remote lookup fails; a failure after the version is read keeps that
        // version with an empty date.
        String serverVersion = UNKNOWN;
        String serverDate = "";
        try {
            ServerPropertyService propertyService = (ServerPropertyService) context.getActiveTabController()
                    .getRemoteObject(ServerPropertyService.class);
            // Either property may come back null; isNullOrEmptyVersion handles that.
            serverVersion = propertyService.getSystemProperty("SP-Server-Version");
            serverDate = propertyService.getSystemProperty("SP-Server-Date");
        } catch (Exception e) {
            // keep what was retrieved so far, "unknown" otherwise.
        }
        HelpAboutDialog dialog = new HelpAboutDialog(context, serverVersion, serverDate);
        dialog.showDialog();
    }
}
