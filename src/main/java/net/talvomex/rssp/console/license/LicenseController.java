/*
 * Connects the license views to the server. Each remote operation asks the TabContext for a
 * CommandBroker, passing the BlockableWindow, and makes one call on it. Creation and deletion then
 * pass the result to every LicenseDataModel in the supplied list so the views stay current.
 * Retrieval writes license contents to a local file and confirms in a dialog; its IOException and
 * ServiceException are shown through the context, while the other remote methods throw
 * ServiceException to their callers. The class also builds the row of buttons placed beneath
 * license views.
 */
package net.talvomex.rssp.console.license;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.License;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class LicenseController {
	/**
	 * Supplies the main window, the current site, error display and the remote CommandBroker used
	 * by the operations here.
	 */
	private TabContext context;
	
	public LicenseController(TabContext context) {
		this.context = context;
	}

	public TabContext getWindowContext() {
		return this.context;
	}
	
	public Component getMainWindow() {
		return context.getMainWindow();
	}
	
	/**
	 * For licenseType 0, the file at absolutePath is read and its bytes are sent along with the
	 * file name. For type 1, absolutePath itself is sent as the key string with no contents. Any
	 * other type sends null for both. The models are updated only after the broker returns, in
	 * list order, and each gets the same license object.
	 */
	public void createNewLicense(String absolutePath, List licenseDataModels, int licenseType, String description, BlockableWindow window)
		throws IOException, ServiceException {
		ByteArray contents = null;
		String licenseString = null;
		
		// type 0: license file, type 1: license key string
		if (licenseType == 0) {
			File licenseFile = new File(absolutePath);
			// The whole file is read into memory before the remote call. If the read fails, an
			// IOException is thrown and nothing is sent.
			contents = new ByteArray(FileUtil.readFile(licenseFile));
			licenseString = licenseFile.getName();
		}
		else if (licenseType == 1) {
			licenseString = absolutePath;
		}

		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
			window);
		
		IssLicense newLicense = broker.createLicense(licenseString, contents, new Integer(licenseType), description);

		for (int i = 0; i < licenseDataModels.size(); i++) {
			LicenseDataModel model = (LicenseDataModel)licenseDataModels.get(i);
			model.addNewLicense(newLicense);
		}
	}
	
	/**
	 * Type 1 expects a single IssLicense; any other type expects a List of License objects. A
	 * mismatched object throws IllegalArgumentException before any remote call. The models get the
	 * original object only after the server deletion returns, so a ServiceException leaves them
	 * unchanged.
	 */
	public void removeLicense(Object allToRemove, List models, int licenseType, BlockableWindow window) throws ServiceException {
		if (licenseType == 1) {
			handleDeleteAgentLicense(allToRemove, licenseType, window);
		}
		else {
			handleDeleteSensorLicense(allToRemove, licenseType, window);
		}
		
		notifyDeletion(models, allToRemove);
	}
	
	private void handleDeleteAgentLicense(Object licenses, int type, BlockableWindow window) throws RemoteSiteException, ServiceException {
		if (!(licenses instanceof IssLicense)) {
			throw new IllegalArgumentException("DeleteLicenseCommand::handleDeleteAgentLicense() - "
					+ "the object to delete should be IssLicense but was not.");
		}
		
		IssLicense license = (IssLicense) licenses;
		// The chosen type is written onto the license itself before it is sent to the server.
		license.setType(type);
		
		deleteLicenses(new IssLicense[] { license }, window, context.getCurrentSite().getUsername());
	}
	
	private void handleDeleteSensorLicense(Object licenses, int type, BlockableWindow window) throws RemoteSiteException, ServiceException {
		if (!(licenses instanceof List)) {
			throw new IllegalArgumentException("DeleteLicenseCommand::handleDeleteSensorLicense() - "
					+ "the object to delete should be java.util.List but was not.");
		}
		
		List allToDelete = ((List) licenses);
		int size = allToDelete.size();
		IssLicense licenseList[] = new IssLicense[size];
		
		for (int i = 0; i < size; i++) {
			License lic = (License) allToDelete.get(i);
			// setType changes the caller's own License objects held in the list.
			lic.setType(type);
			
			licenseList[i] = lic;
		}

		deleteLicenses(licenseList, window, context.getCurrentSite().getUsername());
	}
	
	/**
	 * All the licenses go to the server in one broker call, along with the current site's
	 * username.
	 */
	private void deleteLicenses(IssLicense[] licenses, BlockableWindow window, String username) throws RemoteSiteException, ServiceException {
		CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
				window);
		commandBroker.deleteLicense(licenses, username);
	}
	
	/**
	 * Each model gets exactly the object that was deleted: a single IssLicense for type 1, or the
	 * whole List otherwise.
	 */
	private void notifyDeletion(List models, Object toDelete) {
		for (int i = 0; i < models.size(); i++) {
			LicenseDataModel model = (LicenseDataModel)models.get(i);
			model.removeLicense(toDelete);
		}
	}
	
	public void showError(Exception e) {
		context.showError(e);
	}
	
	public void showError(String message, Exception e) {
		context.showError(message, e);
	}
	
	public void retrieveLicFile(File fileToSave, int licenseId, BlockableWindow window) {
		retrieveLicFileContents(fileToSave, false, licenseId, window);
	}
	
	/**
	 * The licenseId of 0 is not used, because all licenses are requested.
	 */
	public void retrieveAllLicFile(File fileToSave, BlockableWindow window) {
		retrieveLicFileContents(fileToSave, true, 0, window);
	}
	
	/**
	 * Makes sure the target exists as a regular file, recreating it when it is not writable. It
	 * then fetches either all license contents or the one for licenseId, writes the bytes to the
	 * file and shows a confirmation. IOException and ServiceException are reported through the
	 * context rather than thrown. The IllegalArgumentException for a target that is not a file is
	 * not caught here.
	 */
	public void retrieveLicFileContents(File fileToSave, boolean retrieveAllLicenses, int licenseId, BlockableWindow window) {
		try {
			// If the path already exists as a directory, nothing is created and the isFile check
			// below rejects it.
			if (!fileToSave.exists()) {
				fileToSave.createNewFile();
			}
			
			if (!fileToSave.isFile()) {
				throw new IllegalArgumentException(
					"Exception while trying to retrieve license file: the save target is not a valid file.");
			}
			
			if (!fileToSave.canWrite()) {
				// a file that is not writable is removed and created again
				fileToSave.delete();
				fileToSave.createNewFile();
			}
			
			CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
				window);
			
			ByteArray contents = null;
			if (retrieveAllLicenses) {
				contents = broker.getAllLicensesContents();
			}
			else {
				contents = broker.getLicenseContents(new Integer(licenseId));
			}

			FileUtil.writeFile(fileToSave, contents.getContents());
			
			String licFileSavedMsg = I18n.getInstance().getI18n("LicFileSaved");
			String msgTitle = I18n.getInstance().getI18n("ViewSensorLicenseDlg.GetLicense");
			
			// The confirmation appears only after the write returns without an exception.
			JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), 
				licFileSavedMsg, msgTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		catch (IOException ioe) {
			context.showError(ioe.getMessage(), ioe);
		}
		catch (ServiceException e) {
			context.showError(e.getMessage(), e);
		}
	}
	
	public List getContacts(BlockableWindow window) throws ServiceException {
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
			window);
		return broker.getLicenseContactInfo();
	}
	
	public void updateDesktopLicenseProperty(int licenseId, int newReplacementId, String newDescription,
		BlockableWindow window) throws ServiceException {
		// Negative ids are rejected before the broker is looked up.
		if (licenseId < 0) { 
			throw new RuntimeException(
				"LicensePropertySheetController.updateDesktopLicenseProperty - license id is 0, should not be");
		}

		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
			window);
		
		broker.updateDesktopLicenseProperty(new Integer(licenseId), 
			new Integer(newReplacementId), newDescription);
	}
	
	/**
	 * Like the getters below, this makes one remote call and passes its result, or any
	 * ServiceException, straight to the caller.
	 */
	public List getLicenseStats(BlockableWindow window) throws ServiceException {
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class, 
			window);
		return broker.getLicenseStats();
	}
	
	public List getAllLicensesByProdNameId(Integer statsNameId, BlockableWindow window) throws ServiceException {
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class,
			window);
		return broker.getAllLicensesByProdNameId(statsNameId);
	}

	public LicenseComplianceMessages getLicenseWarningMessages(BlockableWindow window) throws ServiceException {
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class,
			window);
		return broker.getLicenseWarningMessages();
	}
	
	public Vector getDesktopLicenses(BlockableWindow window) throws ServiceException {
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class,
			window);
		return broker.getAllDesktopLicenses();
	}
	
	/**
	 * Places the given buttons left to right with a 10-pixel strut between neighbours and none
	 * after the last. Glue then pushes the refresh label to the right edge, followed by a 20-pixel
	 * margin. With 3 buttons the panel gets 3 buttons and 2 struts. A null array gives just the
	 * label.
	 */
	public JPanel createLowerPanel(JButton[] buttons) {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		JLabel refreshLabel = new JLabel(I18n.getInstance().getI18n("Common.License.RefreshLabel"));
		
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				JButton button = buttons[i];
				buttonPanel.add(button);
				if (i < buttons.length - 1) {
					buttonPanel.add(Box.createHorizontalStrut(10));
				}
			}
		}
		
	
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(refreshLabel);
		buttonPanel.add(Box.createHorizontalStrut(20));

		return buttonPanel;
	}
}
