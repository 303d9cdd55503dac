package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.talvomex.rssp.i18n.I18nCommon;

/**
 * This class is a panel that includes a "hide in future" check box
 * and an arbitrary <code>Component</code> (used to display a message).
 */


public class HideInFuturePanel extends JPanel {

    private JCheckBox hideInFuture;


    /**
     * Constructor for use in presenting an informational dialog.
     *
     * @param component The component to include.
     */


    public HideInFuturePanel(Component component) {
        this(I18nCommon.HIDE_IN_FUTURE.getString(), component);
    }


    /**
     * Constructor that allows custom string in checkbox label.
     *
     * @param hideInFutureLabel Checkbox label.
     * @param component The component to include.
     */


    public HideInFuturePanel(String hideInFutureLabel, Component component) {
        setLayout(new BorderLayout(5, 5));
        add(component, BorderLayout.CENTER);

        hideInFuture = new JCheckBox(hideInFutureLabel);
        add(hideInFuture, BorderLayout.SOUTH);
    }


    /**
     * Accessor for constructed hide-in-future panel that
     * notes whether the checkbox was selected.
     *
     * @return <code>true</code> if the checkbox is checked.
     */


    public boolean shouldHideInFuture() {
        // Reflects the checkbox at call time, so read it after the dialog has closed.
        return hideInFuture.isSelected();
    }

}
