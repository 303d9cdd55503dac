/*
 * Runs the checks a site needs before login, as one foxtrot Task whose steps run in a fixed order
 * and each report to the shared progress display. It first checks for a duplicate site or resolves
 * the host name, then fetches the server configuration, falling back to defaults if that fails.
 * Next it checks the CoreXPU deployment status, performs any console update, and fetches the
 * site's login configuration over RMI. The fetched configuration is stored in a field so
 * getServerConfig() can return it after the task has run. Later steps need ports from that
 * configuration, which is why it must be fetched first.
 */
package net.talvomex.rssp.console.grouping;

import foxtrot.Task;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DuplicateSiteException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SPCoreUpdateStatusCheck;
import net.talvomex.rssp.console.SiteNotAvailableException;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.trust.FirstTimeTrustManager;

import org.apache.log4j.Logger;

/**
 * Determines the server configuration for the site, including server ports, 
 * and bring down any updated versions of the console from the server.
 *
 */
public class SiteQueryAction extends LoginDialogAction {

	//i18n
    private static final String            STEP_1              = "AppFarme.RetrievingServerConfiguredPorts";
    /**
     * Each key labels the start and end of one progress step, in the order the task runs them.
     */
    private static final String            STEP_2              = "AppFrame.CheckCoreXPUStatus";
    private static final String            STEP_3              = "AppFrame.CheckingForUpdates";
    private static final String            STEP_4              = "AppFrame.RetrievingAuthenticationConfiguration";    
    
    /**
     * Matches the four startStep/endStep pairs the task goes through.
     */
    private static final Integer           TOTAL_STEPS         = 4;

	//logging
	private static final Logger trace = Logger.getLogger( SiteQueryAction.class );
	
    /**
     * Stays null until the task's run has reached the configuration step.
     */
    private ServerConfig serverConfig = null;
    
	//-- construction --------------------------------------------------------------
    public SiteQueryAction(ContentController contentController, LoginDialogController loginDialogController) {
        super(contentController, loginDialogController);
    }

    
    //-- accessors ------------------------------------------------------------------    
    public int getNumberOfSteps() { return TOTAL_STEPS; }

    public ServerConfig getServerConfig() { return serverConfig; }

    //-- operations -----------------------------------------------------------------
    /**
     * Gets the login task.
     * 
     * @return the login task
     */
    protected Task getTask() {

    	// The task's run returns the resolved server configuration, and any exception it throws
    	// ends the sequence at that step.
    	return new Task() {
            public Object run() throws Exception {
            	
            	SiteMemento siteMemento = loginDialog.getSiteMemento();

                // If duplicate checking is on, the business model decides whether the site already
                // exists. If it is off, the host name is still resolved so an unknown host fails
                // before any port is contacted.
                if (loginDialog.getCheckForDuplicateSites()) {
            		if (isDuplicateSite(siteMemento)) {
            			throw new DuplicateSiteException(I18n.getInstance().getI18n("TreeController.duplicate.Site"));
            		}
            	}
                else {
                     // resolve the host name so an unknown host fails early
                     InetAddress.getByName( siteMemento.getSite() );
                }
                
            	// Assigns the field, not a local, so getServerConfig() can return it once the task
            	// has run.
            	serverConfig = getServerConfig(siteMemento);
            	// The SSL web server port from the configuration is used both for the CoreXPU
            	// check and for the console update.
            	boolean continiue = doCheckCoreXPUStatus(context.getMainWindow(), siteMemento, serverConfig.getSslWebserverPort());
                if ( !continiue ){
        			//kick out here, there is an on going CoreXPU deployment.
					throw new SiteNotAvailableException(I18n.getInstance().getI18n("LoginAction.coreXPU.inProgress")); 
                }

                checkAndDownloadUpdates(siteMemento, serverConfig.getSslWebserverPort());
                // Uses the SSL registry port, not the web server port, because the login handler
                // is reached through RMI.
                getSiteAuthenticationConfiguration(siteMemento, serverConfig.getSSLRegistryPort()); 

                return serverConfig;
            }
        };
    }

    /**
     * Catches Throwable, so any failure to fetch the configuration, including an Error, yields the
     * default values and the login can go on.
     */
    private ServerConfig getServerConfig(SiteMemento siteMemento) throws RemoteException, NotBoundException {

		progress.startStep(i18n.getI18n(STEP_1));
        ServerConfig serverConfig;
		try {
			serverConfig = requestServerConfig(siteMemento);
		} catch (Throwable e) {
			//if the console could not contact the website to determine the
			//server configuration then the defaults will be assumed so the
			//login can commence.
			serverConfig = ServerConfigBuilder.getDefaultValues();
		}

        // The dialog controller gets the configuration even when it is the defaults.
        loginDialogController.setServerConfig(serverConfig);
		progress.endStep(i18n.getI18n(STEP_1));
		
		return serverConfig;
    }

    /**
     * Returns false when the CoreXPU check says not to continue, and the task then throws
     * SiteNotAvailableException.
     */
    private boolean doCheckCoreXPUStatus(Component parent, SiteMemento siteMemento, Integer sslHttpPort) {

    	progress.startStep(i18n.getI18n(STEP_2));
        if (!checkCoreXPU(parent, siteMemento, sslHttpPort) ) {
       	 	return false;
        }
		progress.endStep(i18n.getI18n(STEP_2));
		
		return true;
    }

    private void checkAndDownloadUpdates(SiteMemento siteMemento, Integer sslHttpPort) {

    	progress.startStep(i18n.getI18n(STEP_3));
        // The update is handed the progress bar and the SSL web server port of the site.
        context.getAppBusinessModel().performConsoleUpdate(siteMemento, sslHttpPort, context, progress.getProgressBar());
		progress.endStep(i18n.getI18n(STEP_3));
    }
    
    private void getSiteAuthenticationConfiguration(SiteMemento siteMemento, Integer sslRegistryPort) throws UnknownHostException, RemoteException, NotBoundException {
    	
       	progress.startStep(i18n.getI18n(STEP_4));
       	// Needs the SSL registry port from the server configuration.
       	LoginHandler loginHandler = getLoginHandler(siteMemento, sslRegistryPort);
    	loginDialogController.setConfigData( loginHandler.getData() ); //retrieve the data used to update the view/form with site customization info.

    	progress.endStep(i18n.getI18n(STEP_4));
    }	
    
    /**
     * Shows the status check's progress first, then reports its shoudlContinue() verdict.
     */
    private boolean checkCoreXPU(Component parent, SiteMemento siteMemento, Integer sslHttpPort ) {
    	
    	SPCoreUpdateStatusCheck coreUpdateStatus = new SPCoreUpdateStatusCheck(parent, context, siteMemento.getSite(), sslHttpPort);
		coreUpdateStatus.checkAndShowProgress();
		
		return coreUpdateStatus.shoudlContinue();
    }
    
	private boolean isDuplicateSite(SiteMemento siteMemento) throws UnknownHostException {
		return context.getAppBusinessModel().isDuplicateSite(siteMemento);
	}
			
    /**
     * Locates the site's RMI registry at the resolved IP address on the SSL registry port. The SSL
     * socket factory uses a FirstTimeTrustManager built from the site name and the memento's port.
     */
    private LoginHandler getLoginHandler(SiteMemento siteMemento, Integer sslRegistryPort ) throws UnknownHostException, NotBoundException, RemoteException {   
    	
        Registry reg =
			LocateRegistry.getRegistry(
					InetAddress.getByName(siteMemento.getSite()).getHostAddress(),
					sslRegistryPort.intValue(),
					new SslClientSocketFactory(new FirstTimeTrustManager(context.getAppContext(), siteMemento.getSite(), Integer.valueOf(siteMemento.getPort()))));
		
		// The remote object is bound under the name "LoginHandler" and cast to that interface.
		return (LoginHandler) reg.lookup("LoginHandler");
    }
}
