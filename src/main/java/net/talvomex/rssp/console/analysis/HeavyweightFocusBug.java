/*
 * Keeps keyboard focus from moving while a given dialog is closing. registerDialog adds a vetoable
 * listener to the current keyboard focus manager and a window listener to the dialog.
 * windowClosing sets the dialog's closing flag, and the focus listener checks that flag on every
 * focus property change. The focus listener stays registered until the dialog fires windowClosed.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Canvas;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import net.talvomex.gui.StandardDialog;

/**
 * Special workaround class to work with the heavyweight focus bug.
 */
public class HeavyweightFocusBug
{
    /**
     * Registers a dialog so that while the dialog is closing, focus changes
     * to a canvas or standard dialog will be vetoed.
     */
    public void registerDialog(final StandardDialog dialog)
    {
        // The listener is registered on the global focus manager, so it sees focus changes for
        // every component, not only those in this dialog.
        final VetoableChangeListener vcl = new VetoableChangeListener()
        {

            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
            {
                if(dialog.isWindowClosing() && evt.getNewValue() != null)
                {
                    // The exact class is compared, so subclasses of Canvas or StandardDialog are
                    // not vetoed. A null new value always passes.
                    if(evt.getNewValue().getClass() == Canvas.class ||
                        evt.getNewValue().getClass() == StandardDialog.class)
                    {
                        throw new PropertyVetoException("Focus event vetoed", evt);
                    }
                }
            }
        };

        // Removal happens only in windowClosed, so a dialog that never reports closed leaves this
        // listener registered.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addVetoableChangeListener(vcl);

        dialog.addWindowListener(new WindowAdapter()
            {

                public void windowClosed(WindowEvent e)
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager
                                ().removeVetoableChangeListener(vcl);
                }

                public void windowClosing(WindowEvent e)
                {
                    // Vetoing starts only after this call, and this code never resets the flag.
                    dialog.setWindowClosing(true);
                }
            });
    }

}
