package net.talvomex.rssp.console.agent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.AgentContextTabAppAction;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

/**
 * Sets or clears one option bit on every selected agent. Bit 4 is labelled outbound connection and
 * bit 8 persistent connection; any other bit makes the action throw when run.
 */
public class AdjustOptionFlagAction extends AgentContextTabAppAction {
    private int optionBit;

    public AdjustOptionFlagAction(TabContext context, AgentContentController controller, String seed, int aOptionBit) {
        super(seed, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EDIT_PROPERTIES), context, controller);
        this.optionBit = aOptionBit;
        // add action enablers based on option
        if ((aOptionBit & 4) != 0) {
            this.addActionEnabler(new AgentSupportsActionEnabler(controller, seed));
            this.addActionEnabler(new SensorVersionActionEnabler(this, seed));
        } else if ((aOptionBit & 8) != 0) {
            this.addActionEnabler(new AgentIsPosterAcceptorActionEnabler(controller));
        }
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // get names for i18n
            String[] names = this.getButtonGroupText();
            // create group of buttons
            JRadioButton[] buttons = new JRadioButton[]{new JRadioButton(names[0]), new JRadioButton(names[1])};
            // group the buttons
            ButtonGroup group = new ButtonGroup();
            // add buttons
            JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
            // Two radio buttons in one group, so at most one is selected when OK is pressed.
            for (JRadioButton element : buttons) {
                group.add(element);
                buttonPanel.add(element);
            }
            // create dlg
            StandardDialog dlg = StandardDialog.createOkCancelHelp(this.context.getMainWindow(), buttonPanel, null, this.context.getHelpAction(this.getClass(),
                    "SetConnectionProperties"));
            dlg.setTitle(I18n.getInstance().getI18nNoAmpersand(this.getActionKey()));
            int rc = dlg.showDialog(true);
            // only continue if ok selected
            if (rc != StandardDialog.OK_OPTION) {
                return;
            }
            // get selected button
            this.updateComponentSelection(names, group);
        } catch (Exception ex) {
            this.context.showError(ex);
        }
    }

    /**
     * This action works only through the dialog; the sensor-group entry point always throws.
     */
    public void actionPerformed(Sensor s, Group g, List entities) {
        throw new IllegalStateException(this.getActionKey());
    }

    /**
	 * Returns the names for the button group.
	 * @return localized enable and disable texts for the option
	 */
    private String[] getButtonGroupText() {
        String[] text = new String[2];
        // based on the option get the localized text
        if (optionBit == OptionFlag.FLAG_SITE_INIT_CONNECTION) {
            text[0] = I18n.getInstance().getI18n("iss.menu.action.agent.outboundconnection.configure.enable");
            text[1] = I18n.getInstance().getI18n("iss.menu.action.agent.outboundconnection.configure.disable");
        } else if (optionBit == OptionFlag.FLAG_PERSISTENT_CONNECTION) {
            text[0] = I18n.getInstance().getI18n("iss.menu.action.agent.persistentconnection.configure.enable");
            text[1] = I18n.getInstance().getI18n("iss.menu.action.agent.persistentconnection.configure.disable");
        } else {
            throw new IllegalStateException(this.getActionKey() + "::" + this.optionBit);
        }
        return text;
    }

    /**
	 * Determines which option was selected and iterates through the selected rows and
	 * sets the option bits for the correct state.
	 * @param names names of the buttons in the button group
	 * @param group group of buttons
	 * @throws ServiceException 
	 */
    private void updateComponentSelection(String[] names, ButtonGroup group) throws ServiceException {
        // find the selected option
        Enumeration<AbstractButton> e = group.getElements();
        // The button is matched by its label text, so the two localized labels must differ, or the
        // enable branch always wins.
        while (e.hasMoreElements()) {
            JRadioButton button = (JRadioButton) e.nextElement();
            // only operate on the selected button
            if (!button.isSelected()) {
                continue;
            }
            // get enabled state
            if (names[0].equals(button.getText())) {
                Iterator i = this.getSelectedSensorInfo().iterator();
                // loop selected agents
                while (i.hasNext()) {
                    SensorInfo si = (SensorInfo) i.next();
                    // update the option for this agent
                    this.updateComponent(si, true);
                }
                // get disabled state
            } else if (names[1].equals(button.getText())) {
                Iterator i = this.getSelectedSensorInfo().iterator();
                // loop through the selected agents
                while (i.hasNext()) {
                    SensorInfo si = (SensorInfo) i.next();
                    // update the option for this agent
                    this.updateComponent(si, false);
                }
            }
        }
    }

    /**
	 * Sets or clears the option bit for the specified <code>SensorInfo</code>.
	 * @param si component to change the option for
	 * @param enable indicates if the option should be enabled
	 * @throws ServiceException 
	 */
    private void updateComponent(SensorInfo si, boolean enable) throws ServiceException {
        CommandBroker cb = (CommandBroker) this.context.getRemoteObject(CommandBroker.class, true);
        // The flags are read fresh from the server, so the change is applied to current values and
        // not to the copy held by the table row.
        si = cb.getSensorInfo(new Integer(si.getComponentId().intValue()));
        int option = si.getOptionFlag();
        if (enable) {
            option |= this.optionBit;
        } else {
            // XOR with all ones gives the complement, so this clears only optionBit; for optionBit
            // 8, option 0b1101 becomes 0b0101.
            option &= this.optionBit ^ 0xFFFFFFFF;
        }
        cb.updateComponentOptionFlag(si.getComponentId().intValue(), option);
        // After every agent update, a site request is sent telling the agent manager to invalidate
        // its connections.
        Element elem = new Element("InvalidateConnections", "http://www.talvomex.net/cml/AgentManager/2008/04");
        cb.submitSiteServicesRequest(XmlUtil.outputBytes(elem));
    }
}
