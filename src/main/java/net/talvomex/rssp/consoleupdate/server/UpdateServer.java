/*
 * Servlet that answers GET and POST alike with an XML document describing a console update. Each
 * request resets shared instance fields, compares the console version from the "version" parameter
 * with the server version, loads an XML skeleton, then fills it with versions, a server GUID, key
 * library file contents, download URLs, catalog entries, any error text and the install command.
 * Because that per-request state lives in fields of the one servlet instance, output is
 * synchronized. If the skeleton cannot be loaded, the captured exception text is sent instead of
 * XML.
 */
package net.talvomex.rssp.consoleupdate.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.consoleupdate.UpdateIO;
import net.talvomex.rssp.db.AgentDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.util.ExceptionStringOutputter;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;
import org.jdom.JDOMException;

public class UpdateServer extends HttpServlet
{
    public static final String INTERFACE_CLASSNAME = "net.talvomex.rssp.consoleupdate.bootstrap.UpdateInterfaceImpl";
    public static final String PROTOCOL_PREFIX = "https://";
    public static final String VERSION_PARAMETER = "version";
    public static final String UPDATE_BOOTSTRAP_POSTFIX = "-updateBootstrap.jar";
    public static final String UPDATE_CONSOLE_EXECUTABLE_POSTFIX = "consoleUpdate.jar";
    public static final String LAUNCH_PARAMETER = "SPConsoleUpgrade -p";

    /**
     * Server version comes from the SP-Server-Version system property; if that is unset it is null
     * and every comparison throws NumberFormatException, which ends up in the error element.
     */
    private UpdateVersionParser versionParser = new UpdateVersionParser(System.getProperty("SP-Server-Version"));
    /**
     * Holds the text of the last caught exception; it is sent as the error element, or as the
     * whole response when no skeleton was loaded.
     */
    private String stackTrace = "";
    private String consoleVersion = "";
    private String serverVersion = "";
    private String serverGuid = "";
    private Element rootElement = null;
    private boolean needsUpdate = false;
    private String keyLibCredentials = "";
    public final static String KEY_LIB_FILENAME = "KeyLib.xml";

    public UpdateServer()
    {
    }
    
    public static final String SKELETON_LOCATION = "/net/talvomex/rssp/consoleupdate/server/update_skeleton.xml";

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        output(request.getParameter(VERSION_PARAMETER), response.getWriter(), request.getServerName(), request.getServerPort() );
    }    

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }
    
    /**
     * Resetting fields before testing matters because the previous request's values would
     * otherwise leak into this response.
     */
    public synchronized void output(String consoleVersion, PrintWriter out, String serverName, int serverPort)
    {
        initOutputVariables();
        performVersionTesting(consoleVersion);
        
        if (rootElement != null) {
            seedUpdateXML(serverName, serverPort);
            out.println(XmlUtil.output(rootElement));
        } else {
            out.println(stackTrace);
        }
    }
    
    /**
     * A version parse failure does not stop loading the skeleton, so the response still renders
     * with update-available false and the error text set; if both steps fail, the skeleton error
     * overwrites the version error.
     */
    private void performVersionTesting(String consoleVersion)
    {
        this.consoleVersion = consoleVersion;
        //compare version no
        try {
            serverVersion = versionParser.getServerVersion();
            needsUpdate = versionParser.consoleNeedsUpdate(consoleVersion);
        } catch (NumberFormatException e) {
            stackTrace = ExceptionStringOutputter.toString(e);
        }
        
        //create update object
        try {
            UpdateIO io = new UpdateIO();
            rootElement = io.createUpdateXMLFromResource(SKELETON_LOCATION);
        } catch (JDOMException e) {
            stackTrace = ExceptionStringOutputter.toString(e);
        } catch (IOException e) {
            stackTrace = ExceptionStringOutputter.toString(e);
        }
    }
    
    private void seedUpdateXML(String serverName, int serverPort)
    {
        XPUCatalogReader xpuCatalogReader = new XPUCatalogReader(serverVersion, consoleVersion);
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/", "console", consoleVersion);
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/", "server", serverVersion);
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/", "server-guid", serverGuid);
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/", "keylibCredentials", keyLibCredentials);
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/", "update-available", Boolean.toString(needsUpdate));

        //bootstrap
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/bootstrap/", "download", getLocationOfBootstrapJar(serverName, serverPort));
        XmlUtil.setAttributeValue(rootElement, "/iss/console-update/bootstrap/", "class", getBootstrapClass());

        // Catalog entries are appended as children of the Updates element, built from both
        // versions.
        List xpuList = xpuCatalogReader.getUpdates();
        Element xpuUpdate = XmlUtil.getByPath(rootElement, "/iss/console-update/Updates/");
        xpuUpdate.addContent(xpuList);
        
        Element errorElement = new Element("error");
        errorElement.setText(stackTrace);
        // The error element is always set, holding an empty string when nothing failed.
        XmlUtil.setElement(rootElement, "/iss/console-update/error/", errorElement);

        //console-update
        Element installElement = buildUpdateInstallElement(serverName, serverPort);
        XmlUtil.setElement(rootElement, "/iss/console-update/update-payload/install", installElement);
    }
    
    /**
     * For "host" and 8443 the command attribute is "SPConsoleUpgrade -p host 8443"; order is
     * always "1".
     */
    private Element buildUpdateInstallElement(String serverName, int serverPort)
    {
        Element installElement = new Element("install");
        installElement.setAttribute("jar", getLocationOfUpdateJar(serverName, serverPort));
        installElement.setAttribute("command", LAUNCH_PARAMETER + " " + serverName + " " + serverPort);
        installElement.setAttribute("order", "1");
        
        return installElement;
    }
    
    private String getLocationOfBootstrapJar(String serverName, int serverPort)
    {
        return getDownloadPrefix(serverName, serverPort) + serverVersion + UPDATE_BOOTSTRAP_POSTFIX;
    }
    
    private String getBootstrapClass()
    {
        return INTERFACE_CLASSNAME;
    }
    
    private String getLocationOfUpdateJar(String serverName, int serverPort)
    {
        // No separator is added before the postfix, so "4.2.1" gives
        // ".../consoleupdate/4.2.1consoleUpdate.jar".
        return getDownloadPrefix(serverName, serverPort) + serverVersion + UPDATE_CONSOLE_EXECUTABLE_POSTFIX;
    }
    
    private String getDownloadPrefix(String serverName, int serverPort)
    {
        return PROTOCOL_PREFIX + serverName + ":" + serverPort + "/consoleupdate/";
    }
    
    /**
     * The GUID and key library contents are looked up afresh on every request, not cached.
     */
    private void initOutputVariables()
    {
        stackTrace = "";
        consoleVersion = "";
        serverVersion = "";
        needsUpdate = false;
        serverGuid = getServerGuid();
        keyLibCredentials = getKeyLibCredentials();
    }
    
    /**
     * Takes the GUID of the first agent with role id 10; returns an empty string when there is
     * none or any exception occurs.
     */
    protected String getServerGuid()
    {
        try{
            AgentDao agentDao = new AgentDao(JpaSessionManager.getEntityManager());
            List<Agent> coreAgents = agentDao.getAgentsOfRoleIds( Arrays.asList(10) );
            if( coreAgents != null && coreAgents.size() > 0 ){
                return coreAgents.get(0).getGuid();
            }
            return "";
        }
        catch( Exception e ){
            return "";
        }
    }
    
    /**
     * Reads the file named by iss.server.keyLibCredentials.filename (default KeyLib.xml) in
     * iss.config.dir, ending each line with "\n"; any failure, such as a missing file, yields an
     * empty string.
     */
    protected String getKeyLibCredentials()
    {
        BufferedReader br = null;
        try {
            String configDir = ServerUtils.getConfigurationProperty("iss.config.dir");            
            String keyLibFilename     = ServerUtils.getConfigurationProperty("iss.server.keyLibCredentials.filename", KEY_LIB_FILENAME);
            
            br = new BufferedReader(new FileReader(configDir + File.separator + keyLibFilename));            
            StringBuilder sb = new StringBuilder();
            String aLine = "";
            while ( (aLine = br.readLine()) != null ) {
                sb.append(aLine);
                sb.append("\n");
            }
            return sb.toString();
        }
        catch( Exception e ){
            return "";
        }
        finally{
            if( br != null ){
                try{ br.close(); } catch( Exception e ){ }
            }
        }
    }
}
