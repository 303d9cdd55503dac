package net.talvomex.rssp.console.properties;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.history.NavigationObject;

/**
 * This will save a collection of PropertSheetContentControllers all at once.
 * 
 */
public class CollectionOfControllersSaveUtil {

	/**
	 * Controllers are saved in order; the first prohibited save stops the loop and leaves the
	 * later ones unsaved.
	 */
	public static void saveAll(Collection propertySheetContentControllers) throws SaveProhibitedException {
		Iterator it = propertySheetContentControllers.iterator();
		while (it.hasNext()) {
			PropertySheetContentController propertySheetController = (PropertySheetContentController) it.next();
			propertySheetController.save();
		}
	}

	/**
	 * Returns true only if it is ok to 
	 * navigate to the new navigation object.
	 * 
	 * True is returned if there are no unsaved changes, the changes
	 * are saved, or the user chooses not to save them.
	 * 
	 * If there are unsaved changes user will be popped up a dialog asking to save,not saved,
	 * or cancel.
	 * 
	 * This is used when someone is navigating in the console(selecting a new component)
	 * and this will ask user to keep current selection.
	 * 
	 * @param propertySheetContentControllers
	 * @param navObject
	 * @param canCancel
	 * @param mainTitle
	 * @param parent
	 * @return
	 */
	public static boolean saveChanges(Collection propertySheetContentControllers, NavigationObject navObject, boolean canCancel, String mainTitle, JComponent parent) {
		// The user is asked at most once; the first controller that blocks navigation decides the
		// result for the whole collection.
		Iterator it = propertySheetContentControllers.iterator();
		while (it.hasNext()) {
			PropertySheetContentController propertySheetContentController = (PropertySheetContentController) it.next();
			// if a single field has been changed then we need to ask user what to do.
			if (!propertySheetContentController.shouldNavigate(navObject)) {
				// is the dialog a save/dont save/cancel or save/dont save
				String title = I18n.getInstance().getI18n("iss.properties.unsavedChangesTitle") + " - " + mainTitle;
				// Without cancel, closing the dialog returns neither yes nor no and so is treated
				// as cancel.
				int optionType = (canCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
				int result =
					JOptionPaneMultiLine.showConfirmDialog(
						parent,
						I18n.getInstance().getI18n("iss.properties.unsavedChangesMsg"),
						title,
						optionType);
				//hit yes so save changes.
				if (result == JOptionPane.YES_OPTION) {
					try {
						// Yes saves every controller, not only the one that reported changes.
						saveAll(propertySheetContentControllers);
					} catch (SaveProhibitedException e) {
						// A prohibited save keeps the user on the current view.
						return false;
					}
					return true;
				} 
				// 	no hit so don't save just navigate.
				else if (result == JOptionPane.NO_OPTION) {
					return true;
				} 
				//cancel hit.
				else {
					return false;
				}
			}
		}
		// An empty collection, or no blocking controller, allows navigation.
		return true;
	}

}
