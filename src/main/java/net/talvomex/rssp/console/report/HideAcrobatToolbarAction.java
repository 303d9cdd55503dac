/*
 * Hides the Acrobat Reader toolbar in the embedded report browser. It reloads the current document
 * with a trailing "#" and then sends a synthetic 'w' keystroke through java.awt.Robot. The action
 * enables itself only when the browser is an InternalReportBrowser, the same type actionPerformed
 * casts to.
 */
package net.talvomex.rssp.console.report;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class HideAcrobatToolbarAction extends BlockableTabAppAction implements ActionEnabler{

    private ReportBrowser browser;
    
    public HideAcrobatToolbarAction(TabContext context, ReportBrowser browser) {
        super("net.talvomex.rssp.console.report.ReportViewerContentController.hideAcrobatReaderToolbar", ImageManager.ICON_ACROBAT_READER, context);
        this.browser = browser;
        this.addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The cast depends on shouldEnable: the action is enabled only when the browser is an
        // InternalReportBrowser.
        InternalReportBrowser reportBrowser = (InternalReportBrowser) this.browser;
        try {
        String url = reportBrowser.getUrl();
        // The "#" is appended at most once, so repeated clicks don't grow the URL: "r.pdf" becomes
        // "r.pdf#", and "r.pdf#" stays as it is.
        if (! url.endsWith("#")) {
            url = url.concat("#");
        }
        reportBrowser.openAbsoluteUrl(url);
        // Creating a Robot can throw AWTException, which is reported through the context. The
        // keystroke goes to whichever component has focus after the 10 ms delay.
        Robot robot = new Robot();
        robot.delay(10);
        robot.keyPress('w');
        robot.keyRelease('w');
        } catch (AWTException exc) {
          context.showError(exc);  
        }        
    }

    public boolean shouldEnable() {
        return this.browser instanceof InternalReportBrowser;
    }

}
