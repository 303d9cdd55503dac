package net.talvomex.rssp.console.commandjob.operators;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;

/**
 * Common edit-and-issue flow for commands. Build the UI, show it in a modal dialog, then commit,
 * check permission and issue on confirm.
 */
public abstract class BaseCommandOperator
{
    protected String helpTopic;
    protected I18n i18n = I18n.getInstance();

    /** 
     * If you attach a property with this name and value 'true' to a JComponent 
     * (e.g., CommandEdit), it will be read only.
     */
    public static final String PK_READ_ONLY = "is.read.only";

    public BaseCommandOperator(String helpTopic)
    {
        this.helpTopic = helpTopic;
    }

    protected abstract String getUITitle( BaseCommand command );

    
    /**
     * Requests that the user approve the command.  If so, the command is scheduled.
     * 
     * @param context
     * @param command
     */
    public void editCommand( TabContext context, BaseCommand command )
    {
        editCommand( context, command, context.getMainWindow() );
    }

    
    /**
     * Requests that the user approve the command.  If so, the command is scheduled.
     * 
     * @param context
     * @param command
     * @param parentWindow
     */
    public void editCommand( TabContext context, BaseCommand command, Component parentWindow )
    {
        // Kept outside the try so the finally block can release whichever of them was created.
        JComponent ui = null;
        StandardDialog dialog = null;  

        try
        {
            // A null UI means no dialog is shown and nothing is issued.
            ui = getUI( context, command );

            if ( ui != null )
            {
                Action helpAction = getHelpAction( context, command );
                // A missing property parses as false, so the dialog is editable unless the
                // property is exactly "true" (case-insensitive).
                boolean isReadOnly = Boolean.valueOf( (String)ui.getClientProperty( PK_READ_ONLY ) ).booleanValue();
                
                dialog = isReadOnly 
                ? StandardDialog.createCloseHelp( parentWindow, ui, ui.getInputVerifier(), helpAction )
                : StandardDialog.createOkCancelHelp( parentWindow, ui, ui.getInputVerifier(), helpAction );
                dialog.setTitle( getUITitle( command ) );
                sizeDialog( dialog );
                // Blocks only windows of the same document rather than the whole application.
                dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
                
                // 1 means the dialog was confirmed
                if ( dialog.showDialog() == StandardDialog.OK_OPTION )
                {
                    checkAndIssue( command, context, ui );
                } 
            }
        } 
        catch ( ServiceException e )
        {
            context.showError( e.getMessage(), e );
        } 
        finally
        {            
            // Cleanup runs whether the dialog was confirmed, cancelled or failed while building.
            if (ui != null)
                disposeUI( context );
            
            if (dialog != null)
                dialog.dispose();
        }
    }
    
    protected void sizeDialog( Window dialog )
    {
        // Nothing by default.  Override if you want special behavior.
    }
    
    protected void disposeUI( TabContext context )
    {
        // Nothing by default.  Override if you want special behavior.
    }
    

    /**
     * Issues a command.
     * 
     * @param context
     * @param command
     */
    public void issueCommand( TabContext context, BaseCommand command )
    {
        issueCommand( context.getCurrentSite(), context, command);
    }
    
    
    public abstract void issueCommand( SiteMemento siteMemento, TabContext context, BaseCommand command );


    public Action getHelpAction(TabContext context, BaseCommand command)
    {
        return context.getHelpAction( getClass(), helpTopic );
    }


    /**
     * Gets detailed information about the given command.  Subclasses may override
     * this method if they have something more to add; null should _not_ be returned.
     * 
     * @param context
     * @param command
     * @return
     * @throws ServiceException
     */
    protected ArrayList<Pair> getCommandSpecificDetails(TabContext context, BaseCommand command)
    throws ServiceException
    {
            return new ArrayList<Pair>();
    }


    /**
     * Gets the permission required to carry out the given command.
     * 
     * @param command
     * @return
     */
    protected AclPermission getPermission(BaseCommand command)
    {
        return command.getPermission();
    }


    /**
     * Checks permission and issues the command.
     * 
     * @param command
     * @param context
     * @param ui
     */
    protected void checkAndIssue(BaseCommand command, TabContext context, JComponent ui)
    {
        try
        {
            context.disableTab();
            commitUI(context, ui, command);
            
            AclPermission perm = getPermission(command);
    
            // A command that declares no permission is issued without any check.
            if (perm == null || isPermissionGranted(command, context, perm))
                this.issueCommand(context, command);
            else
                context.showAccessDenied(perm);
        }
        catch ( PermissionSecurityException pse )
        {
            context.showAccessDenied( pse.getMessage(), pse.getPermission() );
        }
        finally
        {
            context.enableTab();
        }
    }


    /**
     * Will return true if the current user is allowed to take the given action
     * on the command.
     * 
     * @param command
     * @param context
     * @param perm
     * @return
     */
    protected abstract boolean isPermissionGranted(BaseCommand command, TabContext context, AclPermission perm)
        throws PermissionSecurityException;


    /**
     * Returns the UI that will be used to edit the command.  Any binding between the UI
     * and the command will be done here.
     * 
     * @param context
     * @param command
     * @return
     */
    protected abstract JComponent getUI( TabContext context, BaseCommand command )
        throws ServiceException;


    /**
     * Called before checking permission and issuing the command to allow any last
     * minute modifications.
     * 
     * Not everything about the command gets bound to the UI in
     * {@link BaseCommandOperator#getUI(TabContext, BaseCommand)}; the rest is done here.
     * 
     * @param context
     * @param ui
     * @param command
     */
    protected abstract void commitUI(TabContext context, JComponent ui, 
            BaseCommand command);

}
