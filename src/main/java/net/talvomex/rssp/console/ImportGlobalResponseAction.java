package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.IdsPolicyParser;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.FileUtil;

public class ImportGlobalResponseAction extends BlockableWindowAppAction {


	public ImportGlobalResponseAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.menu.tools.importGlobalResponse"), context);
        addActionEnabler(new SiteActionEnabler(context, true));
    }
    
	/**
	 * prompts for the name and location of the global response xml file
	 * then confirms the import before the action is performed. If confirmed,
	 * the file is imported as a BinaryData item to the SiteProtector database.
	 */
    @Override
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        
    	// Without the permission nothing is fetched or prompted; access denied is shown instead.
    	if (activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_GLOBAL_RESPONSE)) {
    		try {
    			
    			/* fetch the global response that already exists in the database, 
    			 * if there is one 
    			 */
    			BinaryData globalResponse = getGlobalResponse(activeTabContext); 
    			
    			/* prompts for the xml file, verifies it and imports it once 
    			 * the user confirms
    			 */
	    		importGlobalResponse(activeTabContext, globalResponse);  			   			
    			
    		}
    		catch (Exception f) {
    			activeTabContext.showError(f);
    		}
    	}
    	else {
    		activeTabContext.showAccessDenied(PermissionUtil.MANAGE_GLOBAL_RESPONSE);
    	}
		
	}
    
    
    /**
     * Looks for the global response file in the database and downloads it to the 
     * local hard drive. If we don't find it we assume there isn't one yet, however
     * if an error occurs we'll abort and display an Error message to the User.
     * 
	 * @param activeTabContext is the current tab
	 * @return the BinaryData instance for the Global Response file in the database
     * or null if no file is found
	 * @throws Exception if an error occurs
     */
    private BinaryData getGlobalResponse(TabContext activeTabContext) throws Exception {

		CommandBroker commandBroker = (CommandBroker) activeTabContext.getRemoteObject(CommandBroker.class);    	
		// Type 4 is used both for this query and when creating a new item in importGlobalResponse;
		// the two must stay the same. Date(0) passes the epoch as the date bound.
		List binaryData = commandBroker.getBinaryDataByType(new Integer(BinaryDataConstants.GLOBAL_RESPONSE_FILE), new Date(0), Boolean.FALSE);
		
		//should only be one global response, otherwise none is used
		if (binaryData.size() == 1) {
    		
			BinaryData globalResponse =  (BinaryData) binaryData.get(0);
    	    		
			File globalResponseFile = activeTabContext.createFileFor(globalResponse);
		    activeTabContext.downloadBinaryData(globalResponseFile, globalResponse);
		    return globalResponse;
		}
		
		return null;
    }
    
    
    /**
     * prompts user to select a file. Once the file is selected it is verified to 
     * be a valid Global Response file and confirmation for the import is requested.
     * 
     * @param activeTabContext is the current tab
     * @param oldGlobalResponse is the entity for the current global response file the user
     * 		  wants to replace or null if there is no exting global response file
     * @throws IOException if an error occurs with the global response file
     * @throws ServiceException if the file cannot be saved
     */
    private void importGlobalResponse(TabContext activeTabContext, BinaryData oldGlobalResponse) throws IOException, ServiceException {
    	
	    File initialSelectedFile = null;
	    
	    // The loop repeats only after an invalid or unreadable file. Cancelling the chooser,
	    // cancelling the confirm dialog, or a successful save all reach the return.
	    while (true) {
		    
	    	JFileChooser fileChooser = new JFileChooser(initialSelectedFile);
			fileChooser.setDialogTitle(I18n.getInstance().getI18n("ImportGlobalResponseAction.selectFileTitle"));
			
			Component parent = context.getMainWindow();
			
			String approveButtonText = I18nCommon.IMPORT.getString();
		    
			try { 
				if (fileChooser.showDialog(parent, approveButtonText) == JFileChooser.APPROVE_OPTION) {
				    File selectedFile = fileChooser.getSelectedFile();

				    //verify validity of selected xml Global Response file
				    if (!IdsPolicyParser.isGlobalResponse(new FileReader(selectedFile))){
				    	
				    	String message = I18n.getInstance().getI18n("ImportGlobalResponseAction.Invalid.message");
				    	String title = I18n.getInstance().getI18n("ImportGlobalResponseAction.Invalid.title");
				    	JOptionPaneMultiLine.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
				    	
				    	// Reopens the chooser at the rejected file so the user can pick a nearby
				    	// one.
				    	initialSelectedFile = selectedFile;
				    	continue;
				    }
			 
					//create/update the binary item
					BinaryData binaryData;
					// The existing entity is reused and keeps its id, so save() takes the update
					// path; a new entity with UNSET_ID takes the create path.
					if (oldGlobalResponse != null) { 
						binaryData = oldGlobalResponse;
				    	binaryData.setFileName(selectedFile.getName());
				    }
					else {
						binaryData = new BinaryData(BinaryData.UNSET_ID, 
								4, 
								selectedFile.getName(), null, 0, new Date());
					}
					
				    if (confirmImport()) {
						save(activeTabContext, binaryData, selectedFile);
						showSuccessMessage();
				    }
				}

				//only pass through the loop one time unless the file chosen has been invalid
				return;
				
			}
			catch (FileNotFoundException foe) {
				String message = I18n.getInstance().getI18n("ImportGlobalResponseAction.Invalid.message");
		    	String title = I18n.getInstance().getI18n("ImportGlobalResponseAction.Invalid.title");
		    	JOptionPaneMultiLine.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);		    	
				initialSelectedFile = null;
			}
	    }
	}


    /**
     * gives the user a chance to confirm the file import before it is completed. 
     * 
     * @return true if the user chooses OK to continue or false if the user 
     * chooses cancel to abort
     */
    private boolean confirmImport() {
    	
    	String message = I18n.getInstance().getI18n("ImportGlobalResponseAction.Confirm.message");
    	String title = I18n.getInstance().getI18n("ImportGlobalResponseAction.Confirm.title");
    	// The confirmation dialog uses the ERROR_MESSAGE icon. Only OK returns true; closing the
    	// dialog counts as cancel.
    	int option = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
    	
    	return (option == JOptionPane.OK_OPTION);
    }
    
    /**
     * transfers the Global Response file to the server as BinaryData. 
     * @throws ServiceException if the file cannot be transferred
     * @throws IOException if the file cannot be transferred
     * 
     * @param activeTabContext is the current tab
     * @param binaryData is the entity to create or update with the file contents
     * @param selectedFile is the local file that user specified to upload
     */
    private void save(TabContext activeTabContext, BinaryData binaryData, File selectedFile) throws IOException, ServiceException {
    	
		//send data to server		
    	binaryData.setContent(FileUtil.readFile(selectedFile));
		CommandBroker commandBroker = (CommandBroker) activeTabContext.getRemoteObject(CommandBroker.class);
		// UNSET_ID marks an entity not yet stored on the server, which decides create versus
		// update.
		if (binaryData.getBinaryDataId() == BinaryData.UNSET_ID){
			commandBroker.createBinaryData(binaryData);
		}
		else {
			commandBroker.updateBinaryData(binaryData);
		}
    }
    
    
    /**
     * shows a message indicating the Global Response file has been successfully imported.
     */
    private void showSuccessMessage() {
    	
    	String message = I18n.getInstance().getI18n("ImportGlobalResponseAction.DialogOk.message");
    	String title = I18n.getInstance().getI18n("ImportGlobalResponseAction.DialogOk.title");
    	JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);

    }
    
}
