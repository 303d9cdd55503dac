/*
 * Coordinates the login dialog with a server in two phases. Before connecting, okAction validates
 * the site on a Foxtrot worker, and setSiteMemento runs the site query action. If that query
 * leaves configData set, the controller marks itself connected and wakes an UpdateFormTask waiting
 * on this object. It then shows the primary login configuration. Once connected, okAction logs in
 * directly, selectAction switches configuration at once, and challenges are fetched through a
 * LoginHandler looked up on an SSL registry whose port comes from the ServerConfig.
 */
package net.talvomex.rssp.console.grouping;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.security.DefinedUserRetrievalStrategy;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.TwoFactorUserRetrievalStrategy;
import net.talvomex.rssp.security.auth.LoginConfigData;
import net.talvomex.rssp.security.auth.LoginConfiguration;
import net.talvomex.rssp.security.auth.plugin.ChallengeType;
import net.talvomex.rssp.security.trust.FirstTimeTrustManager;

import org.apache.log4j.Logger;

/**
 * computing the relationship of the LoginDialog and the LoginActions.
 */
public class LoginDialogController 
  {
  /** the LoginDialog *this* is controlling 	   */
  LoginDialog dialog;		    		  		  
  /** the loginAction 	  	    		  	  */
  Action loginAction;								
  /** the siteQueryAction 	  		 		  */
  Action siteQueryAction;							
  /** the siteMemento 	  		   	  		  */
  SiteMemento siteMemento; 	
  /** the server config					      */
  ServerConfig serverConfig;
  /** config information to release to the dialog */
  LoginConfigData configData = null;				
  /** the current configuration 	  			  */
  LoginConfiguration currentConfig;				
  /** the application context to provide access */
  AppContext appContext;	
  /** current disposition on connection 	      */
  boolean isConnected = false;					
  /** helpful logger 							  */
  Logger log = Logger.getLogger(LoginDialogController.class);

  /**
   * Wires the real LoginAction and SiteQueryAction to the given content controller.
   */
  LoginDialogController(ContentController contentController, LoginDialog dialog)
    {
	this.dialog = dialog;
    loginAction = new LoginAction(contentController, this);
    this.siteQueryAction = new SiteQueryAction(contentController, this);
    this.appContext = contentController.getContext().getAppContext();
    }
  
  LoginDialogController(AppContext context, LoginDialog loginDialog)
	{
	this.dialog = loginDialog;
	
	// With this constructor, login only marks the dialog successful and hides it; no server login
	// runs here.
	loginAction = new AbstractAction()
		{
		@Override
		public void actionPerformed(ActionEvent e)
			{
			LoginDialogController.this.dialog.setIsLoginSucessful(true);
			LoginDialogController.this.dialog.setVisible(false);
			}	
		};
	this.siteQueryAction = new SiteQueryAction(
			context.getLastActiveWindowController()
					.getActiveContentController(), this);
	this.appContext = context;
	}
  
  public LoginDialog getLoginDialog()
	  {
	  return dialog;
	  }
  
  public void setConfigData(LoginConfigData configData)
		{
		this.configData = configData;
		}
  
public ServerConfig getServerConfig()
  {
  return serverConfig;
  }

  public void setServerConfig(ServerConfig serverConfig)
  {
  this.serverConfig = serverConfig;
  }
  
	public void setSiteMemento(SiteMemento site) 
		{
		this.siteMemento = site;
		
		// The site query runs only while configData is null; later calls just record the site.
		if (configData == null) 	// not yet initialized
			{					
			dialog.setPrompt(I18n.getInstance().getI18n("iss.login.Connecting"));
		 // connect to server
			this.siteQueryAction.actionPerformed(
				new ActionEvent(
					this, 
					0, ""));

			if (this.configData != null) 
				{
				isConnected = true;
				
				// notify needs this object's monitor; it wakes a waiting UpdateFormTask, which
				// then applies the user's pending selection.
				synchronized(this)
					{
					this.notify();
					}
				
				dialog.refreshAuthSelector(this.configData);
				updateForm();
				}
			
		    // Runs even when the query gave no configuration; with currentConfig null, a filled-in
		    // username and password still trigger login.
		    singleActionLoginCheck();
		    }
		}
	
	public int getConfigID()
	{
		if (currentConfig != null)
			return currentConfig.id;
		// -1 means no configuration has been selected yet.
		return -1;
	}	
	
	  /**
	 * selects the primary configuration, or the first one if none is primary
	 */
	public void updateForm() 
	  	{
		LoginConfiguration selectConfig = null;
		int i;
		
		for (i = 0; i < configData.configs.length; i++)			
			{
			LoginConfiguration config = configData.configs[i];
			if (config.primary) 
				{
				selectConfig = config;
				break;
				}
			}
		
		// The loop leaves i at the primary's index, but at configs.length when none is primary, so
		// that case uses index 0. For configs [A, B(primary), C], i is 1; for [A, B], index 0 is
		// shown.
		if (selectConfig == null)
			updateFormReally(0);
		else
			updateFormReally(i);
	  	}
	
	public void updateForm(int i) 
		{
		// An out-of-range index such as -1 or configs.length falls back to the primary selection.
		if (i >= 0 && i < configData.configs.length) 
			updateFormReally(i);
		else
			updateForm();			  
		}
	
	private void updateFormReally(int i) 
		{
		currentConfig = configData.configs[i];
		dialog.setAuthSelector(i);
		dialog.showConfig(currentConfig);
		}


	/**
	 *  logs in straight away when there are exactly two fields
	 *  and both of them are already filled in
	 */
	public void singleActionLoginCheck()
	  {
	  if ((currentConfig == null) || (currentConfig.fields.length == 2)) 
		{
		Hashtable<Integer,Serializable> fields = dialog.getFields();
		// Key 0 must hold the username String and key 1 the password char[]; login fires only when
		// both are non-empty.
		if ((fields.size() == 2) && 
			((String)fields.get(new Integer(0))).length() > 0 && 
			((char[])fields.get(new Integer(1))).length > 0)
		  {
		  login();
		  }
		}
	  }
  
	/**
	 * place holder for the loginAction
	 */
	public void login() 
		{
		loginAction.actionPerformed(
				new ActionEvent(
						this, 
						0, "")
					);
		}
	
		
	public LoginRetrievalStrategy getLoginRetrievalStrategy()
		{
		// Before connecting no configuration ID exists, so plain username and password are used.
		// Afterwards the two-factor strategy carries the config ID and every dialog field.
		if (isConnected)
			return new TwoFactorUserRetrievalStrategy(
				this.dialog.getAuthConfigID(),
				this.dialog.getFields(),
				this.dialog.getAppContext());
		else
			return new DefinedUserRetrievalStrategy(
				dialog.getUsername(),
				dialog.getPassword(),
				null);					// no other override in place
		}


  public void okAction()
  	{
  	if (isConnected)
  		login();
  	else if (dialog.verifyServer()) 
	  	{
	  	// !! NOTE !! 
	  	// cannot move the dialog.getSiteMemento(), must get synchronously
		SiteMemento site = dialog.getSiteMemento();
		if (isSiteValid(site)) 
			{
			setSiteMemento(site);
			}
		}
	}

  public void selectAction(int i)
  	{
  	if (isConnected)
  		updateForm(i);
  	else
  		{
  		try
			{
	  		// While Worker.post waits here, the event loop keeps running, so setSiteMemento can
	  		// still connect and wake this task.
	  		Worker.post(new UpdateFormTask(i, this));
			}
  		catch(Exception e)
			{
// nothing, we just tried
			}
		}
	}
  
  /**
   * Waits on sync, the controller, for at most 20000 ms unless already connected. If still
   * unconnected after the timeout or an interrupt, the selection is dropped. isConnected is
   * checked while holding the lock, and setSiteMemento notifies only while holding it too, so a
   * connection made just before the wait still wakes the task.
   */
  private class UpdateFormTask extends Task
	{
	final int i;
	final Object sync;
	
	UpdateFormTask(int i, Object sync)
		{
		this.i = i;
		this.sync = sync;
		}
	
	@Override
	public Object run() throws Exception
		{
		synchronized(sync)
			{
			try
				{
				if (!isConnected)
					sync.wait(20000);
				}
			catch(InterruptedException e)
				{
	// nothing, interrupted while waiting for the connection
				}
			finally
				{
				if (isConnected)
					{
					// updateForm changes Swing components, so it is handed to the event thread and
					// this worker waits for it to finish.
					SwingUtilities.invokeAndWait(
						new Runnable()
							{
							@Override
							public void run()
								{
								updateForm(i);
								}	
							});
					}
				}	
			}
		return null;
		}
	}
  
	public Serializable getChallengeIfNecessaryOnSubmit(final String username)
		{
			// On-submit challenge types are requested with the entered username. The comparison
			// ignores case.
			if (this.currentConfig != null &&
				(this.currentConfig.challenge.equalsIgnoreCase(ChallengeType.PluginOnSubmit.toString()) ||
				this.currentConfig.challenge.equalsIgnoreCase(ChallengeType.SpOnSubmit.toString())))
				{
				return getChallenge(this.currentConfig.id, username);
				}
		return null;
		}
	
	public Serializable getChallengeIfNecessaryOnDialog()
		{
			// On-dialog challenge types are requested before a username is known, so null is
			// passed.
			if (this.currentConfig != null &&
				(this.currentConfig.challenge.equalsIgnoreCase(ChallengeType.PluginOnDialog.toString()) ||
				this.currentConfig.challenge.equalsIgnoreCase(ChallengeType.SpOnDialog.toString())))
				{
				return getChallenge(this.currentConfig.id, null);
				}
		return null;
		}
	
	private Serializable getChallenge(final int configID, final String username)
		{
		// Returns null when not connected. It also returns null when the remote request throws,
		// since that exception is swallowed below.
		if (!isConnected)
			return null;
		
		Object authObject = null;
		
		try
			{
			authObject = Worker.post(new Task()
				{		
				@Override
				public Object run() throws Exception
					{
				    LoginHandler loginHandler = getLoginHandler();
					   
					return loginHandler.requestChallenge(
						configID, 
						username);
					}
				});
			}
		catch(Exception e)
			{
// no challenge available
			}
		
		return (Serializable)authObject;
		
		}
	
	/**
	 * @param site
	 * @returns true if the site is valid
	 */
	private boolean isSiteValid(final SiteMemento site)
		{	
		// Returns false only after putting a message in the prompt: for an empty site name, a
		// duplicate site, or an unresolvable host. Any other exception still counts as valid.
		if (dialog.getCheckForDuplicateSites())
			{
			try
				{
				if (site.getSite().equals("")) 
					{
					dialog.setPrompt(I18n.getInstance().getI18n("iss.login.MissingData"));				
					return false;
					}
	
				Boolean isDuplicate = (Boolean)Worker.post(new Task()
					{
					@Override
					public Object run() throws UnknownHostException
						{
						return appContext.getAppBusinessModel().isDuplicateSite(site);
						}
					});
					
				// Auto-unboxing; the business model's answer decides whether the site may be
				// added.
				if (isDuplicate)
					{
					dialog.setPrompt(
							I18n.getInstance().getI18n("TreeController.duplicate.Site"));
					return false;
					}
				}
			catch(UnknownHostException e)
			  {
			  dialog.setPrompt(
			  		I18n.getInstance().getI18n("TreeController.unknown.Site"));
			  return false;
			  }
			catch(Exception e)
			  {
			  }
			
			return true;
			}
		else			// we don't need to check for duplicate sites, so basically make sure we have net access
			{
			try 
				{
				Worker.post(new Task() 
					{
					@Override
					public Object run() throws UnknownHostException 
						{
						// Only resolving the name matters; the returned 0 is ignored by the
						// caller.
						InetAddress.getByName(site.getSite());
						return 0;
						}
					});
				}
			catch(UnknownHostException e) 
				{
				  dialog.setPrompt(
					  		I18n.getInstance().getI18n("TreeController.unknown.Site"));
				  return false;
				}
			catch(Exception e) {}			
			return true;
			}
	  	}

	private LoginHandler getLoginHandler()
		throws 	UnknownHostException, 
				NotBoundException, 
				RemoteException
		{
    	// Needs siteMemento from setSiteMemento and serverConfig from requestServerConfig. The
    	// trust manager is keyed on the site and its plain port, the same pair whose key
    	// onCertificateError removes.
    	Registry reg = LocateRegistry.getRegistry(
				InetAddress.getByName(siteMemento.getSite()).getHostAddress(),
				serverConfig.getSSLRegistryPort(),
    			new SslClientSocketFactory(
    					new FirstTimeTrustManager(
    							this.appContext,
    							siteMemento.getSite(), 
    							siteMemento.getPort()))					
    		);

	   	// The registry entry is looked up by the interface's simple name, "LoginHandler".
	   	return (LoginHandler)reg.lookup(LoginHandler.class.getSimpleName());
		}
}
