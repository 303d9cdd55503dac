/*
 * Swing panel that lists asset owners from a cache in a scrolling list, with New, Edit and Delete
 * buttons beside it. Each button collects input through a modal dialog or a yes/no confirmation,
 * then disables the enclosing window's root pane. It passes the change to the cache with a
 * Runnable that re-enables the root pane when the cache runs it. Name entry goes through
 * createInputDialog, whose verifier rejects blank names and names the cache reports as duplicates.
 * The handlers cast the top-level ancestor to BlockableWindow, so the panel must sit inside such a
 * window.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Asset Owner Panel that basically lists the asset owners and allows manipulation of the owners.
 */
public class AssetOwnerPanel extends JPanel {

	/**
	 * Built on the cache's own list model, so the list shows whatever that model holds.
	 */
	JList ownerList;
	AssetOwnerCache cache;
	TabContext context;
	
	/**
	 * Creates the asset owner panel from a cache of owners and a tab context.
	 * 
	 * @param aCache the cache of asset owners
	 * @param aContext the tab context that owns this component
	 */
	public AssetOwnerPanel(AssetOwnerCache aCache, TabContext aContext) {
		// Both fields must be set before buildUI, which reads the cache at once.
		cache = aCache;
		context = aContext;
		buildUI();
	}
	
	/**
	 * Constructs the user interface.
	 */
	private void buildUI() {
		setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
		ListDataModel model =cache.getListModel();
		ownerList = new JList(model);
		// A prototype value makes JList size every cell from this one 48-character string instead
		// of measuring each owner. With 20 visible rows, this fixes the list's preferred size.
		ownerList.setPrototypeCellValue("123567890123456789012356789012345678901234567890");
		ownerList.setVisibleRowCount(20);
		JScrollPane scrollPane = new JScrollPane(ownerList);
		
		JButton addButton = new JButton(new AbstractAction(I18nCommon.NEW.getString()) {
			public void actionPerformed(ActionEvent e) {
				JTextField field = new JTextField(20);
				StandardDialog dialog = createInputDialog(field, I18n.getInstance().getI18n("iss.asset.owner.new.title"));
				if (dialog.showDialog() == StandardDialog.OK_OPTION) {
					String ownername = field.getText().trim();
					if (ownername != null) {
						// The cast fails with a ClassCastException unless the panel is inside a
						// BlockableWindow. The root pane stays disabled until the cache runs the
						// callback.
						final BlockableWindow parent = (BlockableWindow)getTopLevelAncestor();
						parent.disableRootPane();
						cache.add(new AssetOwner(ownername), new Runnable() {
							public void run() {
								parent.enableRootPane();
							}
						});						
					}
				}
			}
		});
		
		
		JButton editButton = new JButton(new AbstractAction(I18nCommon.EDIT_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent e) {
				// With nothing selected, getSelectedValue returns null and the button does
				// nothing.
				final AssetOwner owner = (AssetOwner)ownerList.getSelectedValue();
				if (owner != null) {
			
					JTextField field = new JTextField(owner.getOwner(), 20);
					StandardDialog dialog = createInputDialog(field, I18n.getInstance().getI18n("iss.asset.owner.edit.title"));
					if (dialog.showDialog() == StandardDialog.OK_OPTION) {
						String ownername = field.getText().trim();
						// The new name is written into the selected object itself before the cache
						// is asked to update it.
						owner.setOwner(ownername);
						final BlockableWindow parent = (BlockableWindow)getTopLevelAncestor();
						parent.disableRootPane();
						cache.update(owner, new Runnable() {
							public void run() {
								parent.enableRootPane();
							}
						});						
					}
				}
			   				
			}
		});
		
		JButton deleteButton = new JButton(new AbstractAction(I18nCommon.DELETE.getString()) {
			public void actionPerformed(ActionEvent e) {
				final AssetOwner owner = (AssetOwner)ownerList.getSelectedValue();
				if (owner != null) {
					// Only a YES answer deletes; NO or closing the dialog leaves the owner in
					// place.
					if (JOptionPaneMultiLine.showConfirmDialog(ownerList, 
							I18n.getInstance().getI18n("iss.asset.owner.delete.question"), 
							I18n.getInstance().getI18n("iss.asset.owner.delete.title"), 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						final BlockableWindow parent = (BlockableWindow)getTopLevelAncestor();
						parent.disableRootPane();
						cache.delete(owner, new Runnable() {
							public void run() {
								parent.enableRootPane();
							}
						});
					}
			
				}
				
				   				
			}
		});

		
		
		// Columns are the list filling the width, a 5-pixel gap, and buttons at preferred width.
		// Rows are 5-pixel gaps alternating with three button rows, then a filler row.
		double[][] sizes = {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}};
		setLayout(new TableLayout(sizes));
		
		// The list spans column 0 from row 0 to row 6, the full height, while the buttons take
		// rows 1, 3 and 5 of column 2.
		add(scrollPane, "0 0 0 6");
		add(addButton, "2 1");
		add(editButton, "2 3");
		add(deleteButton, "2 5");
		
		
		
	}
	
	/**
	 * Creates a simple dialog input box.
	 * 
	 * @param field the text field to display in the dialog
	 * @param title the title of the dialog
	 * @return the contructed dialog
	 */
	private StandardDialog createInputDialog(JTextField field, String title) {
		JLabel fieldLabel = new JLabel(I18n.getInstance().getI18n("iss.asset.owner.label"));
		double[][] sizes = {{TableLayout.PREFERRED, 10, TableLayout.FILL}, {TableLayout.PREFERRED}};
		JPanel panel = new JPanel(new TableLayout(sizes));
		panel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
		panel.add(fieldLabel, "0 0");
		panel.add(field, "2 0");
		// The dialog is anchored to the list, and the verifier below decides whether the entered
		// text is accepted.
		StandardDialog dialog = StandardDialog.createOkCancel(ownerList, panel, 
				new InputVerifier() {
					@Override
					public boolean verify(JComponent input) {
						String str = field.getText();
						// Text such as three spaces trims to length 0 and is rejected with a
						// warning shown over the field.
						if (str == null || str.trim().length() < 1) {
							JOptionPaneMultiLine.showMessageDialog(field, I18n.getInstance().getI18n("iss.asset.owner.emptyOwnerError"), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);			
							return false;
						}
						else {
							// The duplicate test is left to the cache; a true result shows a
							// warning and makes the verifier return false.
							boolean isDup = cache.isDuplicate(str);
							if (isDup) {
								JOptionPaneMultiLine.showMessageDialog(field, I18n.getInstance().getI18n("iss.asset.owner.duplicateOwnerError"), I18nCommon.ERROR.getString(), JOptionPane.WARNING_MESSAGE);
							}
							return !isDup;
							
						}
						
					}
		});
		dialog.setTitle(title);
		return dialog;
	}
	
}
