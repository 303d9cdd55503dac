/*
 * Button action that builds a slider popup for the table maximum row count the first time it
 * fires, then toggles that popup just above whichever component fired the event. setOwner must be
 * called before the first action, because the popup's owner frame is looked up from that container
 * when the popup is built.
 */
package net.talvomex.rssp.console.statusbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.AppContext;

public class MaxRowAdjustmentAction extends AbstractAction {
    private PopupJSlider popupSlider;
    private Container parentComponent;
    private boolean delayedPopupConstruction = true;
    private AppContext context;

    public MaxRowAdjustmentAction(AppContext context) {
        this.context = context;
    }

    public void setOwner(Container owner) {
        parentComponent = owner;
    }

    private void buildPopup() {
        final int min = 100;
        final int max = 65000;

        // Passes 100 and 65000 as bounds and 500 as the fallback for the stored row count, which
        // seeds the slider's starting position.
        final int configuredValue =
                context.getConfigPropertyInt("/iss/console/base/tables/@maxRowCount", min, max, 500);
        popupSlider = new PopupJSlider(context,// context that holds the configuration info.
                (JFrame) SwingUtilities.getWindowAncestor(parentComponent), 100, max, configuredValue);
        delayedPopupConstruction = false;
    }

    // Shows the popup just above the source component, or hides it if already shown.
    public void actionPerformed(ActionEvent e) {
        if (delayedPopupConstruction) {
            buildPopup();
        }
        if (!popupSlider.isVisible()) {
            Point p = ((Component) e.getSource()).getLocationOnScreen();
            // The size is fixed first so that getHeight on the next line returns the real popup
            // height and not zero.
            popupSlider.setSize(popupSlider.getPreferredSize());
            // Shifts the popup up by its own height so its bottom edge meets the source's top: a
            // source at screen y 700 and a 30-pixel popup give y 670.
            p.setLocation(p.getX(), p.getY() - popupSlider.getHeight());
            popupSlider.setLocation(p);
        }
        popupSlider.setVisible(!popupSlider.isVisible());
    }
}
