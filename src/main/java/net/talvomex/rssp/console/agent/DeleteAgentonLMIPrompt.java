/*
 * Builds and shows a prompt with an icon, a scrollable multi-line message and a hyperlink that
 * launches the LMI for one agent. initGui assembles the panel at construction. showRemind wraps it
 * in an OK/Help StandardDialog and stores that dialog in a field. The hyperlink's action fetches
 * the LaunchLMIOnAgentAction registered in the controller's filter table and then disposes that
 * stored dialog. The link therefore relies on the controller and sensor from the four-argument
 * constructor and on showRemind having been called first.
 */
package net.talvomex.rssp.console.agent;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.MultiLineLabel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.command.LaunchLMIOnAgentAction;
import net.talvomex.rssp.entity.SensorInfo;

public class DeleteAgentonLMIPrompt {
    HyperlinkLabel         launchLMI;
    JLabel                 leftIcon;
    JPanel                 display;

    JScrollPane            scrollPane;
    /**
     * Title used by the three-argument showRemind.
     */
    private String         title;

    private AgentContentController controller;
    private SensorInfo    sensorInfo;
    /**
     * Replaced on each showRemind call; the hyperlink action disposes whichever dialog was shown
     * last.
     */
    private StandardDialog dialog;

    public DeleteAgentonLMIPrompt(String message, String title) {
        initGui(message);
        this.title = title;
    }

    public DeleteAgentonLMIPrompt(String message, String title, SensorInfo sensorInfo,
            AgentContentController controller) {
        super();
        this.title = title;
        this.sensorInfo = sensorInfo;
        this.controller = controller;
        initGui(message);
    }

    private void initGui(String message) {
        launchLMI = new HyperlinkLabel(I18n.getInstance().getI18n(
                "net.talvomex.rssp.console.agent.DeleteAgentonLMIPrompt.clicktolaunchProventiaManager"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // The action is looked up by key at click time, so it must be registered
                        // in the filter table's action map under this exact key.
                        LaunchLMIOnAgentAction launchLmi = (LaunchLMIOnAgentAction) controller.getFilterTable()
                                .getActionMap().get("iss.menu.action.agent.launchLMI");
                        launchLmi.launchLmiFor(sensorInfo);
                        dialog.dispose();
                    }
                });
        MultiLineLabel mainMessage = new MultiLineLabel(message);
        leftIcon = new JLabel();
        leftIcon.setVerticalAlignment(SwingConstants.TOP);
        JPanel iconPanel = new JPanel();
        iconPanel.add(leftIcon);
        iconPanel.add(Box.createVerticalStrut(10));
        display = new JPanel(new BorderLayout());
        display.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        display.add(iconPanel, BorderLayout.WEST);
        scrollPane = new BorderlessScrollPane(mainMessage);
        // Three columns of 45 pixels, preferred width and 20 pixels over one preferred-height row;
        // the link goes in column 1, indented 45 pixels from the left.
        double[][] sizes = new double[][] { { 45, TableLayout.PREFERRED, 20 }, { TableLayout.PREFERRED } };
        JPanel linkPanel = new JPanel(new TableLayout(sizes));
        linkPanel.add(launchLMI, "1,0");
        display.add(scrollPane, BorderLayout.CENTER);
        display.add(linkPanel, BorderLayout.SOUTH);
    }

    public void setIcon(Icon icon) {
        leftIcon.setIcon(icon);
    }

    private JPanel getDisplay() {
        return display;
    }

    public int showRemind(Component parent, boolean showCancel, Action helpAction) {
        return showRemind(parent, showCancel, helpAction, title);
    }

    public int showRemind(Component parent, boolean showCancel, Action helpAction, String title) {

        // A new dialog is built on every call and replaces the stored one; its result is returned
        // as is.
        dialog = StandardDialog.createOkHelp(parent, getDisplay(), null, helpAction);
        dialog.setTitle(title);
        dialog.setResizable(false);

        return dialog.showDialog(true);
    }

    /**
     * Standalone demo that shows the prompt with the system look and feel; its link has no
     * controller or sensor to work with.
     */
    public static void main(String[] args) throws Exception {

        JFrame parent = new JFrame();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        String message = I18n.getInstance().getI18n("Test this panel");
        String title = I18n.getInstance().getI18n("Test");
        DeleteAgentonLMIPrompt r = new DeleteAgentonLMIPrompt(message, title);
        r.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        r.showRemind(parent, false, null, title);
        JOptionPane.showMessageDialog(parent, "Hello World!");
    }
}
