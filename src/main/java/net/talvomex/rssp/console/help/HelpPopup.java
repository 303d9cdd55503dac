/*
 * Action behind a small icon button that opens a dismissable popup showing a fixed HTML table of
 * filter help. The popup and its content are built on the first press and reused later. Each press
 * moves the popup to the parent component's screen position, sets it to 400 by 300 and makes it
 * visible.
 */
package net.talvomex.rssp.console.help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

import net.talvomex.gui.TitledPanel;
import net.talvomex.rssp.components.DismissablePopupWindow;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Builds a button that when pressed will display a small editor pane.
 */
public class HelpPopup extends AbstractAction {
    /**
     * Null until the first actionPerformed, and buildEditorPane and show both need it to have been
     * created.
     */
    private DismissablePopupWindow popupWindow;
    /**
     * Its window becomes the popup's owner, and its screen position places the popup.
     */
    private Component parent;

    public HelpPopup(Component parent) {
        putValue(AbstractAction.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INLINE_HELP));
        this.parent = parent;
    }

    /**
     * Creates a styled JEditorPane with some content and adds it to the popup window.
     */
    protected void buildEditorPane() {
        // The "text/html" content type makes the string from getContent render as HTML. Setting it
        // non-editable keeps the help text read-only.
        JEditorPane editorPane = new JEditorPane("text/html", getContent());
        editorPane.setEditable(false);
        editorPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        JPanel wrapperPanel = new JPanel(new BorderLayout(0, 0));
        // The scroll pane lets longer content scroll inside the fixed 400 by 300 size.
        wrapperPanel.add(new JScrollPane(editorPane), BorderLayout.CENTER);
        wrapperPanel.add(TitledPanel.createDefaultTitleBar("Filter help"), BorderLayout.NORTH);
        wrapperPanel.setBorder(BorderFactory.createLineBorder(Color.gray));

        popupWindow.add(wrapperPanel);
    }

    /**
     * Creates a small help button that opens the popup next to the parent component.
     * @param parent: Parent Component
     * @return A small help button
     */
    public static JButton asButton(Component parent) {
        HelpPopup popup = new HelpPopup(parent);

        // Built from this action, so the button takes its icon and runs actionPerformed when
        // clicked.
        JButton aButton = new JButton(popup);
        // overriding default border/ui to remove dithering
        aButton.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Replaces the look-and-feel's button UI with the basic one, together with the empty
        // border above.
        aButton.setUI(new BasicButtonUI());

        return aButton;
    }

    public void actionPerformed(ActionEvent e) {
        if (popupWindow == null) {
            // The cast requires the parent's window ancestor to be a JFrame. Any other window type
            // would throw ClassCastException.
            popupWindow = new DismissablePopupWindow((JFrame) SwingUtilities.getWindowAncestor(parent));

            buildEditorPane();
        }

        show();
    }

    public void show() {
        // The popup's top-left corner goes to the parent's top-left corner, and
        // getLocationOnScreen needs the parent to be showing on screen.
        popupWindow.setLocation(parent.getLocationOnScreen());
        popupWindow.setSize(400, 300);
        popupWindow.setVisible(true);
    }

    /**
     * Subclasses may override this method to supply other HTML. The default describes the Tag
     * Name, Source IP and Target IP filter options.
     */
    protected String getContent() {
        return "<table border=\"1\" frame=\"hsides\" rules=\"rows\" cellpadding=\"4\" cellspacing=\"0\" summary=\"\" class=\"choicetableborder\">\n"
                + "<thead><tr><th id=\"d45e35-option\" valign=\"bottom\" align=\"left\">Option</th>\n" + "<th id=\"d45e35-desc\" valign=\"bottom\" align=\"left\">Description</th></tr></thead>\n"
                + "<tbody><tr><td valign=\"top\" headers=\"d45e35-option\" id=\"d45e37\"><strong>Tag Name Filter</strong></td>\n"
                + "<td valign=\"top\" headers=\"d45e35-desc d45e37\"><dl><dt class=\"dlterm\">In</dt>\n\n"
                + "<dd>Finds the value inside the Tag Name</dd>\n" + "<dt class=\"dlterm\">Not</dt>\n"
                + "<dd>Excludes Tag Names with the value</dd>\n" + "<dt class=\"dlterm\">Like</dt>\n"
                + "<dd>Finds the value inside the Tag name, using a wildcard character<div class=\"note\"><span class=\"notetitle\">Note:</span> Wildcard\n"
                + "characters are * and %</div>\n" + "</dd>\n" + "</dl>\n" + "</td>\n" + "</tr>\n\n"

                + "<tr><td valign=\"top\" headers=\"d45e35-option\" id=\"d45e59\"><strong>Source IP Filter</strong></td>\n"
                + "<td valign=\"top\" headers=\"d45e35-desc d45e59\"><dl><dt class=\"dlterm\">In</dt>\n"
                + "<dd>Finds the IP Address</dd>\n" + "<dt class=\"dlterm\">Not</dt>\n"
                + "<dd>Excludes the IP Address</dd>\n" + "<dt class=\"dlterm\">Between</dt>\n"
                + "<dd>Finds all IP Addresses in the range you defined<div class=\"tip\"><span class=\"tiptitle\">Tip:</span> You\n"
                + "can use a hyphen (-) instead of typing between.</div>\n\n" + "</dd>\n" + "</dl>\n" + "</td>\n"
                + "</tr>\n"

                + "<tr><td valign=\"top\" headers=\"d45e35-option\" id=\"d45e81\"><strong>Target IP Filter</strong></td>\n"
                + "<td valign=\"top\" headers=\"d45e35-desc d45e81\"><dl><dt class=\"dlterm\">In</dt>\n"
                + "<dd>Finds the IP Address</dd>\n" + "<dt class=\"dlterm\">Not</dt>\n"
                + "<dd>Excludes the IP Address</dd>\n" + "<dt class=\"dlterm\">Between</dt>\n"
                + "<dd>Finds all IP Addresses in the range you defined<div class=\"tip\"><span class=\"tiptitle\">Tip:</span> You\n"
                + "can use a hyphen (-) instead of typing between.</div>\n\n" + "</dd>\n" + "</dl>\n" + "</td>\n"
                + "</tr>\n" + "</tbody></table>";
    }
}
