/*
 * Action that opens the management interface of a selected agent, either as a desktop program or
 * in a web browser. launchLmiFor() checks the sensor role's permission on the host and then reads
 * the sensor type's action element: a non-empty executableName attribute chooses the desktop path,
 * and anything else chooses the browser. The desktop path looks up the executable in console
 * configuration. If the entry is absent or the file is gone, it prompts with a file chooser and
 * saves the choice, then expands credential tokens in the argument template. The browser path
 * fetches the LmiLinks policy from the agent and adds a fallback URL pattern configured per role
 * id.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.cml.LmiLinks;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SingleAgentSelectionEnabler;
import net.talvomex.rssp.console.help.BrowserUtil;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

public class LaunchLMIOnAgentAction extends BlockableTabAppAction
{
    protected static final String PROPERTY_KEY = "/iss/console/agent/info/urlPattern{0}/@value";

    private static final String EXECUTABLE_NAME = "executableName";

    private static final String COMMAND_LINE_ARGS = "commandLineArgs";
    
    private AgentContentController controller;

    /**
     * Filter passed to LmiLinks.getLmiLinks; the two-argument constructor leaves it null.
     */
    private String uri;

    /**
     * Set by launchLmiFor() and read later by getDefaultURLPatternForSensorLMI(), so the launch
     * must go through launchLmiFor().
     */
    private Role role;

    public LaunchLMIOnAgentAction(TabContext context, AgentContentController controller)
    {
        this(context, controller, null, I18n.getInstance().getI18n("iss.menu.action.agent.launchLMI"));
    }

    public LaunchLMIOnAgentAction(TabContext context, AgentContentController controller, String uri, String label)
    {
        super(label, context);
        this.controller = controller;
        this.uri = uri;
        // put up extended ToolTip information
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.agent.launchLMI.description"));
        // Add the enablers to show whether this action is valid
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.agent.launchLMI"));
        addActionEnabler(new SingleAgentSelectionEnabler(controller));
    }

    @SuppressWarnings("serial")
    private class OperationCancelledException extends Exception
    {

    }

    public void actionPerformed(ActionEvent evt)
    {
        // Only the first selected agent is launched.
        SensorInfo sensorInfo = ((SensorInfo) controller.getSelectedSensorInfo().get(0));
        launchLmiFor(sensorInfo);
    }

    public void launchLmiFor(SensorInfo sensorInfo)
    {
        try
        {
            role = sensorInfo.getRole();
            AclPermission permission = role.getPermission(
                    "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.agent.launchLMI");
            boolean allowed = context.isPermissionGranted(permission, sensorInfo.getHost());

            if (allowed)
            {
                if (isDesktopApplication(sensorInfo))
                {
                    launchDesktopLmi(sensorInfo);
                }
                else
                {
                    launchBrowserLmi(sensorInfo);
                }
            }
            else
            {
                context.showAccessDenied(permission);
            }
        }
        catch (java.net.ConnectException e)
        {
            // unable to retrieve lmi links policy from the host.
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("LaunchLMIOnAgent.ConnectException.message"),
                    I18n.getInstance().getI18n("LaunchLMIOnAgent.ConnectException.title"), JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e)
        {
            // Every other failure is shown with the action's name as the title.
            context.showError(e.getMessage(), getValue(Action.NAME).toString(), e);
        }
    }

    private void launchBrowserLmi(SensorInfo sensorInfo) throws IOException, ServiceException
    {
        // first try to load up the first valid URL for the given URI.
        Collection urls = getURLsFromLmiLinksDoc(sensorInfo);

        // if that didn't work, use the default pattern for the node.
        String defaultUrl = getDefaultURLPatternForSensorLMI(sensorInfo);        
        
        // Both candidates are computed before anything is displayed, so the config lookup for the
        // default pattern happens even when a policy link responds.
        BrowserUtil.displayFirstRespondingURL(urls, defaultUrl);
    }

    private void launchDesktopLmi(SensorInfo sensorInfo)
    {
        try
        {
            String[] command = getCommand(sensorInfo);
            // The command is run as an array, so each argument built by getCommand() stays a
            // separate argument.
            Runtime.getRuntime().exec(command);
        }
        catch (IOException e)
        {
            context.showError(e.getMessage(), e);
        }
        catch (OperationCancelledException e)
        {
            // swallow and return
        }
    }

    private Collection getURLsFromLmiLinksDoc(SensorInfo sensorInfo) throws ServiceException, IOException
    {
        // First find the LMI URL
        String namespace = "http://www.talvomex.net/cml/CommonDocuments/LmiLinks";
        DocumentTypeMemento docTypeMemento = new DocumentTypeMemento(namespace, "1.0");
        // A null result is treated as an unreachable host and turned into ConnectException.
        byte[] xml = controller.getPolicyBytes(sensorInfo, docTypeMemento);
        if (xml != null)
        {
            return new LmiLinks(xml).getLmiLinks(uri);
        }
        throw new java.net.ConnectException();
    }

    private String getDefaultURLPatternForSensorLMI(SensorInfo sensorInfo)
    {
        String property = MessageFormat.format(PROPERTY_KEY, new Object[] { new Integer(role.getId()) });
        String urlPattern = context.getConfig(property, "");
        return MessageFormat.format(urlPattern, new Object[] { sensorInfo.getHost().getIpAddress() });
    }

    private boolean isDesktopApplication(SensorInfo sensorInfo)
    {
        Element actionElement = sensorInfo.getSensorType().getActionElement("iss.menu.action.agent.launchLMI", "Sensor", "Subject");
        String executableName = actionElement.getAttributeValue(EXECUTABLE_NAME);
        return !StringUtil.isNullOrEmpty(executableName);
    }

    private String[] getCommand(SensorInfo sensorInfo) throws OperationCancelledException
    {
        Element actionElement = sensorInfo.getSensorType().getActionElement("iss.menu.action.agent.launchLMI", "Sensor", "Subject");
        String executableName = actionElement.getAttributeValue(EXECUTABLE_NAME);
        String commandLineArgs = actionElement.getAttributeValue(COMMAND_LINE_ARGS);

        List<String> command = new ArrayList<String>();
        // The resolved executable path is always the first element; template arguments follow in
        // order.
        command.add(getExecutable(sensorInfo.getSensorType().getName(), executableName));

        // split the argument template first, so replaced values stay single arguments
        if (!StringUtil.isNullOrEmpty(commandLineArgs) && commandLineArgs.trim().length() > 0)
        {
            // The template "-u %username% -p %password%" becomes four arguments, so a password
            // with spaces still stays one argument after replacement.
            for (String arg : commandLineArgs.trim().split("\\s+"))
            {
                command.add(replaceTokens(arg));
            }
        }
        return command.toArray(new String[command.size()]);
    }

    private String getExecutable(String sensorType, String executableName) throws OperationCancelledException
    {
        // The sensor type and executable names are encoded as XML element names so they can form a
        // valid configuration path.
        String configKey = "/iss/console/launchLmiAction/" + XmlUtil.encodeXMLElementName(sensorType) + "/"
                + XmlUtil.encodeXMLElementName(executableName) + "/@executable";
        String executable = context.getConfig(configKey);
        // Three cases: no entry prompts the user; a stored path is decoded and used; a stored path
        // whose file no longer exists prompts again.
        if (executable == null)
        {
            executable = promptForExecutable(configKey, executableName);
        }
        else
        {
            executable = XmlUtil.decodeXMLElementName(executable);
            if (!new File(executable).exists())
            {
                executable = promptForExecutable(configKey, executableName);
            }
        }
        return executable;
    }

    private String promptForExecutable(String configKey, String executableName) throws OperationCancelledException
    {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        // Only directories and files named exactly executableName are offered, and the all-files
        // filter is turned off.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(getFileFilter(executableName));
        if (fileChooser.showOpenDialog(context.getMainWindow()) == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            String executable = file.getAbsolutePath();
            // The path is stored encoded, which matches the decode step in getExecutable() on the
            // next launch.
            context.setConfig(configKey, XmlUtil.encodeXMLElementName(executable));
            return executable;
        }
        else
        {
            // Cancelling or closing the chooser ends the launch through this exception.
            throw new OperationCancelledException();
        }
    }

    private String replaceTokens(String command)
    {
        UserAuthentication userAuth = context.getUserAuthentication(context.getCurrentSite());
        // Without authentication for the current site, the %username% and %password% tokens are
        // passed on unchanged.
        if (userAuth != null)
        {
            // literal replacement, so '$' or '\' in the credentials are kept as they are
            command = command.replace("%username%", userAuth.getUserName());
            command = command.replace("%password%", new String(userAuth.getPassword()));
        }
        return command;
    }

    private FileFilter getFileFilter(final String executableName)
    {
        return new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                // Directories are accepted so the user can navigate to the file.
                return file.isDirectory() || file.getName().equals(executableName);
            }

            @Override
            public String getDescription()
            {
                return executableName;
            }

        };
    }
}
