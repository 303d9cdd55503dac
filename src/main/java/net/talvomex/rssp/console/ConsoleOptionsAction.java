/*
 * Menu action that opens the options panel in a dialog with OK, Cancel, Apply and Help. It can
 * preselect a form of a given class, and it saves all forms through a shared apply action.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

public class ConsoleOptionsAction extends AppAction {
    WindowContext context;
    /**
     * Null means no form is preselected and the panel keeps its default selection.
     */
    Class configFormClass;
    public ConsoleOptionsAction(WindowContext aContext) {
        super(I18n.getInstance().getI18n("Config.Option.Menu"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPTIONS));
        context = aContext;
        configFormClass = null;
    }

    public ConsoleOptionsAction(WindowContext aContext, Class configFormClass) {
        this(aContext);
        this.configFormClass = configFormClass;
    }

    public void actionPerformed(ActionEvent e) {
        // The active tab is disabled only while the panel and dialog are built, and it is enabled
        // again before the dialog is shown.
        context.getActiveTabContext().disableTab();
        final ConsoleOptionPanel consoleOptions;
        if (configFormClass != null) {
            consoleOptions = new ConsoleOptionPanel(context.getAppContext(), context.getAppContext().getContentControllerFactories(), configFormClass);
        } else {
            consoleOptions = new ConsoleOptionPanel(context.getAppContext(), context.getAppContext().getContentControllerFactories());
        }
        Action applyAction = new AbstractAction(I18n.getInstance().getI18n("iss.properties.apply")) {
            public void actionPerformed(ActionEvent e) {
                consoleOptions.saveConfig();
            }
        };
        // The panel's verifier, which checks every form, is passed on to the dialog.
        InputVerifier verifier = consoleOptions.getInputVerifier();
        StandardDialog dialog = StandardDialog.createOkCancelApplyHelp(context.getMainWindow(), consoleOptions, verifier, applyAction, context.getHelpAction(getClass(), "ConsoleOptionsActionHelp"));
        dialog.setTitle(I18nCommon.OPTIONS.getString());
        context.getActiveTabContext().enableTab();
        int state = dialog.showDialog();
        // OK reuses the apply action, so confirming saves the forms exactly as Apply does.
        if (state == StandardDialog.OK_OPTION) {
            applyAction.actionPerformed(e);
        }
    }
}
