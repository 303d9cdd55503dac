package net.talvomex.rssp.console.statusbar;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicButtonUI;

import net.talvomex.rssp.console.AppContext;

/**
 * Status bar button that opens the row limit slider; it registers itself as the owner the popup is
 * positioned against.
 */
public class MaxRowStatusBarButton extends StatusBarButton {

    public MaxRowStatusBarButton(AppContext context) {
        super(new MaxRowAdjustmentAction(context));
        ((MaxRowAdjustmentAction) getAction()).setOwner(this);
        setUI(new BasicButtonUI());
    }

    /**
     * Forces the tooltip to appear without a real hover by posting a synthetic Ctrl+F1 key press
     * and a synthetic mouse move.
     */
    public void showTooltip() {
        dispatchEvent(new KeyEvent(this, 401, /* press event id */
        0L, /* when */
        KeyEvent.CTRL_MASK, /* modifiers */
        KeyEvent.VK_F1, /* VK_F1 */
        KeyEvent.CHAR_UNDEFINED /* char */
        ));

        // The tooltip manager only starts its timer after mouseEntered, so it is told directly
        // before the move event is dispatched.
        ToolTipManager.sharedInstance().mouseEntered(
                new MouseEvent(this, 503, /* mouse moved event id */
                new Date().getTime(), /* when */
                0, /* no modifiers */
                this.getX(), this.getY(), /* where - close to the button */
                0, /* no click */
                false /* no popup trigger */
                ));
        dispatchEvent(new MouseEvent(this, 503, /* mouse moved event id */
        new Date().getTime(), /* when */
        0, /* no modifiers */
        this.getX(), this.getY(), /* where - close to the button */
        0, /* no click */
        false /* no popup trigger */
        ));
    }
}
