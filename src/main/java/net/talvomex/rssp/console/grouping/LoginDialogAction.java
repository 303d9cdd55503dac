/*
 * Runs one login attempt from the login dialog. actionPerformed resets the progress panel to the
 * subclass's step count. doLogin then disables the fields and runs the subclass's Task through
 * Foxtrot's Worker.post, so Swing events keep being handled while the task runs. A certificate
 * verification failure asks the user whether to drop the stored key and retry. Expected conditions
 * put a localized message in the prompt, and anything else is logged as fatal and shown as an
 * error; both of these paths undo a site node added by this attempt. If the dialog afterwards
 * reports success, it is hidden and disposed.
 */
package net.talvomex.rssp.console.grouping;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.InvalidClassException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DuplicateSiteException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteNotAvailableException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServerConfigBroker;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.trust.FirstTimeTrustManager;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.Logger;

/**
 *
 *	The action to perform on login. This takes the data from the login dialog and
 *	validates it. If validated, invoke the context with the information to set the remote server
 *	configuration and the user name for queries.
 *
 */
public abstract class LoginDialogAction extends AbstractAction
{
	private static final Logger trace = Logger.getLogger(LoginDialogAction.class);
	protected I18n i18n = I18n.getInstance();

	protected TabContext context;
	protected GenericTreeController treeController;
	protected LoginDialog loginDialog;
	protected LoginDialogController loginDialogController;
	protected LoginProgressPanel progress;
	protected SiteTreeDataSink siteTreeModel;
	/**
	 * Read and cleared only in disconnectOnError, which deletes the site's tree node only while
	 * this is true.
	 */
	protected boolean addedSiteNode = false;
	
	public LoginDialogAction(ContentController contentController, LoginDialogController loginDialogController)
	{
		super(I18nCommon.OK.getString());
		
		// For any other controller both fields stay null, and disconnectOnError then skips the
		// tree cleanup.
		if(contentController instanceof GenericTreeController)
		{
			this.treeController = (GenericTreeController)contentController;
			this.siteTreeModel = ((GenericTreeController)contentController).getSiteTreeDataSink();
		}
		else
		{
			this.treeController = null;
			this.siteTreeModel = null;
		}

		this.context = contentController.getContext();
		this.loginDialog = loginDialogController.getLoginDialog();
		this.loginDialogController = loginDialogController;
		this.progress = loginDialog.getProgress();
	}
	
	@Override
    public void actionPerformed(ActionEvent e)
	{
    	// Runs before every attempt, including the retry started after a certificate prompt, so
    	// progress always restarts from the first step.
    	progress.reset(getNumberOfSteps());
    	loginDialog.getProgress().showMainProgress(true);
		
		doLogin();
		
		// doLogin handles every failure itself, so success is read from the dialog's flag rather
		// than from an exception.
		if(loginDialog.isLoginSucessful()) 
		{
	    	loginDialog.setVisible(false);
	    	siteTreeModel = null;
	    	loginDialog.dispose();
		}
	}
		  	
	private void doLogin()
	{
		try
		{		
	    	loginDialog.setCursor(
    				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    	loginDialog.setFieldsEnabled(false);
			// Worker.post returns only when the task ends, and the task's exceptions are rethrown
			// here, so the finally block restores cursor and fields only after the work is done.
			Worker.post(getTask());
		}
		catch(Throwable t)
		{
			if(FirstTimeTrustManager.isVerificationException(t))
				onCertificateError();
			else if(isUserExpectedCondition(t))
				onUserError(t);
			else
				onProgramError(t);
				
			// Runs after every failure, including after a certificate retry that itself already
			// ran a full attempt.
			loginDialog.selectPasswordFieldAndFocus();
		}
		finally
		{
	    	loginDialog.setCursor(
    				Cursor.getDefaultCursor());
	    	loginDialog.setFieldsEnabled(true);
		}
	}
	
	protected abstract Task getTask();
	
	protected ServerConfig requestServerConfig(SiteMemento siteMemento)
		throws 	UnknownHostException,
				RemoteException,
				NotBoundException
	{
	   	// The host name is resolved first, so an unresolvable site fails with UnknownHostException
	   	// before any RMI call. The registry is the plain one on the site's port.
	   	Registry reg = LocateRegistry.getRegistry(
    		InetAddress.getByName(siteMemento.getSite()).getHostAddress(),
    		siteMemento.getPort()
    		);
    	ServerConfigBroker serverConfigBroker =
				(ServerConfigBroker)reg.lookup("ServerConfig");
		ServerConfig serverConfig = serverConfigBroker.getServerConfig();
		// Stored in the controller because getLoginHandler reads the SSL registry port from it.
		loginDialogController.setServerConfig(serverConfig);
		return serverConfig;
	}

	public abstract int getNumberOfSteps();
	
	private boolean isUserExpectedCondition(Throwable t)
	{
		// Matched by the exception's own type, not its cause. Only the class-version case below is
		// checked one level down.
		if(t instanceof DuplicateSiteException ||
			t instanceof SiteNotAvailableException ||
			t instanceof AuthenticationException ||
			t instanceof NoRootGroupAccessException ||
			t instanceof HttpException ||
			t instanceof ConnectException ||
			t instanceof java.rmi.ConnectException ||
			// remote server is not running
			t instanceof NotBoundException ||
			t instanceof java.rmi.UnknownHostException ||
			t instanceof UnknownHostException
			)
			return true;
		
		// incompatible class versions between console and server
		if(t.getCause() instanceof UnmarshalException)
		{
			UnmarshalException unmexp = (UnmarshalException)t.getCause();
			// Matches only when the cause is an UnmarshalException whose detail is an
			// InvalidClassException; other unmarshal failures count as program errors.
			if(unmexp.detail instanceof InvalidClassException)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void onProgramError(Throwable ex)
	{
		trace.fatal(ex.getMessage(), ex);
		
		SiteMemento site = loginDialog.getSiteMemento();
		if(site != null) disconnectOnError(site);

		context.showError(
			"Unexpected error occurred. ", 
			ex);
		
		// Unlike onUserError, this clears the prompt and the error detail, because the message
		// goes to the error display instead.
		cleanupProgressAndReset();
	}
	
	private void onUserError(Throwable ex)
	{
		trace.error(ex.getMessage(), ex);
		
		SiteMemento site = loginDialog.getSiteMemento();
		if(site != null) disconnectOnError(site);
		
		progress.setPrompt(
			provideCustomMessage(ex));
		
		loginDialog.enableErrorDetail(true);
	}
	
	private void onCertificateError()
	{
		// The text area is wrapped at 50 columns so the long warning fits inside the option pane.
		JTextArea textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setColumns(50);
		
		textArea.setText(
			i18n.getI18n("iss.ssl.cert.changed.body"));
		
		textArea.setFont(Font.getFont("SansSerif"));
		
		JOptionPane optionPane = 
			new JOptionPane(
					textArea, 
					JOptionPane.WARNING_MESSAGE, 
					JOptionPane.OK_CANCEL_OPTION
					);
		
        JDialog dialog = optionPane.createDialog(progress.getProgressBar().getRootPane(), i18n.getI18n("iss.ssl.cert.changed.title"));
        
        // Borrows the pane's background so the text area reads as a message rather than an input
        // field.
        textArea.setBackground(textArea.getParent().getBackground());
 
        textArea.validate();         
        textArea.getPreferredSize();
        optionPane.validate();  
        
        dialog.pack();
        // The dialog made by createDialog is modal, so getValue below holds the button the user
        // pressed.
        dialog.setVisible(true);
 
        Object response = optionPane.getValue();	
        dialog.dispose();
		
        // Cancel, closing the window (null value) or any non-Integer value all leave the key in
        // place and show the certificate message.
        if(response != null && response instanceof Integer && ((Integer)response).intValue() == JOptionPane.OK_OPTION)
        {
        	new FirstTimeTrustManager(
        			context.getAppContext(),
        			loginDialog.getSiteMemento().getSite(), 
        			loginDialog.getSiteMemento().getPort())
			.removeTrustedPublicKey();
        	
        	// Removing the trusted key for this site and port, then re-entering actionPerformed,
        	// runs a complete new attempt from a reset progress bar.
        	this.actionPerformed(
        			new ActionEvent(this, 0, ""));
        }
        else
        {
        	progress.setPrompt(
        			i18n.getI18n("ConsoleRemoteManager.CertificateException"));
        }
	}
	
	private void disconnectOnError(SiteMemento siteMemento)
	{
		// The cache is cleared only for a site that has already authenticated.
		if(context.isAuthenticated(siteMemento))
			context.getAppBusinessModel().getSite(siteMemento).clearCache();
		
		if(siteTreeModel != null)
		{		
			SiteNode siteNode = siteTreeModel.getSiteNodeFromModel(loginDialog.getSiteMemento());
			// The node is removed only when this action added it, so a site already in the tree
			// survives a failed login.
			if(addedSiteNode)
			{
				((TreeController)context.getActiveContentController())
					.deleteSite(siteNode);
				addedSiteNode = false;
			}
		}
	}
  	
  	private String provideCustomMessage(Throwable t)
  	{
  		// java.net.ConnectException and java.rmi.ConnectException are different types and get
  		// different messages. Any other type, such as AuthenticationException, shows its own
  		// getMessage, which may be null.
  		if(t instanceof ConnectException)
  			return I18n.getInstance().getI18n("LoginAction.ConnectException.Message");
	     
	    if(t instanceof java.rmi.ConnectException || t instanceof NotBoundException)
	    		  
  			return I18n.getInstance().getI18n("ConsoleRemoteManager.ConnectException");
  		
  		if(t instanceof HttpException)
  			return I18n.getInstance().getI18n("LoginAction.HttpException.Message");
  		
  		if(t instanceof java.rmi.UnknownHostException || t instanceof UnknownHostException)
  			return I18n.getInstance().getI18n("TreeController.unknown.Site");
  		
  		return t.getMessage();
  	}
	
  	private void cleanupProgressAndReset()
	{
    	// doLogin's finally block sets the default cursor again after this.
    	loginDialog.setCursor(
				Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		loginDialog.getProgress().reset(getNumberOfSteps());
		loginDialog.setPrompt("");
		loginDialog.enableErrorDetail(false);
	}
}
