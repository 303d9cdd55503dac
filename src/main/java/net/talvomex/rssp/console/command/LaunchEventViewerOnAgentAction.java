/*
 * Menu action that starts an external event viewer program for the selected agent. After the
 * permission check, getParameters() gathers configuration values, the agent's IP, and the current
 * site's server, port and credentials into static fields. launchEventViewer() then runs the
 * process with that argument array. When the console server is the loopback address but the agent
 * is not, the console server's own address list is fetched from the command broker instead.
 * Failures to fetch the addresses or to start the process are reported in dialogs.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SingleAgentSelectionEnabler;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.UserAuthentication;

public class LaunchEventViewerOnAgentAction extends BlockableTabAppAction
{
	private AgentContentController controller;
	
	/**
	 * These launch parameters are static, so all instances share them and each getParameters()
	 * call overwrites the values from the previous launch.
	 */
	private static String guiExeName = null;
	
	private static String cmdline = null;
	
	private static String[] cmdarray = null;
	
	/**
	 * Defaults to 3993 when no port is configured.
	 */
	private static int eventViewerPort;
	
    public LaunchEventViewerOnAgentAction(TabContext context,
            AgentContentController controller)
    {
        super(I18n.getInstance().getI18n("iss.menu.action.agent.launchEventViewer"), context);
        this.controller = controller;

        // set up the representative icon for this action
        ImageIcon icon = ImageManager.getInstance()
                .getSmallIcon(ImageManager.LAUNCH_EVENT_VIEWER);
        putValue(Action.SMALL_ICON, icon);

        // put up extended ToolTip information
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.agent.launchEventViewer.description"));

        // Add the enablers to show whether this action is valid
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.agent.launchEventViewer"));
        // The action is enabled only when both enablers registered here allow it; actionPerformed
        // relies on this to find at least one selected agent.
        addActionEnabler(new SingleAgentSelectionEnabler(controller));
    }

    public void actionPerformed(ActionEvent evt)   
    {              
        boolean allowed = context.isPermissionGranted(PermissionUtil.EVENT_VIEWER); 
           
        if (allowed)
        {   
        	// A false result means an error was already shown, so nothing is launched.
        	if (getParameters()) 
        	{
        		launchEventViewer(cmdline);
        	}
        } 
        else
        {
            context.showAccessDenied(PermissionUtil.EVENT_VIEWER);
        }
    }
    
    private boolean getParameters()
    {
    	guiExeName = context.getConfig("/iss/console/eventViewer/name/@value");
		
    	// parseInt throws NumberFormatException for a non-numeric configured value, and nothing in
    	// this method catches it.
    	eventViewerPort = Integer.parseInt(context.getConfig("/iss/console/eventViewer/port/@valuet", "3993"));

        // Only the first selected agent is used; its host IP becomes the viewer's target.
        String eventViewerServiceHost = ((SensorInfo)controller.getSelectedSensorInfo().get(0)).getHost().getIpAddress();
        
        SiteMemento memento = context.getCurrentSite();   
        
        UserAuthentication userAuthentication = context.getUserAuthentication(memento);
        
        String server = memento.getSite();
        
        int port = memento.getPort();
        
        String userName = memento.getUsername();
        
        // The password char array is turned into a String because it is passed to the process as
        // an argument.
        String password = new String(userAuthentication.getPassword());
        
        // If the console server is 127.0.0.1 and the agent is not local, pass the
        // server's own comma-delimited IP addresses instead
        if (server.equals("127.0.0.1") && !eventViewerServiceHost.equals("127.0.0.1"))
        {                                   
            try
            {
                CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);                      

                server = commandBroker.getCommaDelimitedServerIPs();                   
            }
            catch(ServiceException rse)
            {
                context.showError(rse);   
                
                return false;
            }                 
        }        
               
        // Argument order: program, agent host, viewer port, console server, user name, password,
        // console port; for example viewer port 3993 and console port 8443 become the strings
        // "3993" and "8443".
        cmdarray = new String[] { guiExeName, eventViewerServiceHost, String.valueOf(eventViewerPort), server, userName, password, String.valueOf(port) };
        
        cmdline = guiExeName + " " + eventViewerServiceHost + " " + eventViewerPort + " " + server + " " + userName + " " + password + " " + port;
        
        return true;
    }
    
    private void launchEventViewer(String cmdline)
    {
		try 
		{
			// Runtime.exec with an array passes each element as one argument, so values that
			// contain spaces are not split.
			Runtime.getRuntime().exec(cmdarray); 
		} 
		catch (IOException e) 
		{
			String message = I18n.getInstance().getI18n("iss.eventViewer.error");
						
			// The message pattern receives the program name as {0} and the viewer port as {1}.
			message = MessageFormat.format(message, guiExeName, eventViewerPort);
						
			String title = I18nCommon.ERROR.getString();

			JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
		}
    }
}
