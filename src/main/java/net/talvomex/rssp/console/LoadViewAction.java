/*
 * Lets the user pick a saved view file and load it into the filter table. Each run saves the
 * current view to history, fills the list with the XML files in the view directory and shows an
 * OK/Cancel dialog with an extra browse action. On OK, the selected file is loaded into the table,
 * and the title of an asset or agent controller is updated. The panel, list and model are built
 * once in init and reused; only the list contents change between runs.
 */
package net.talvomex.rssp.console;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.i18n.I18nCommon;

import org.jdom.JDOMException;

public class LoadViewAction extends EnablingAction {

	AbstractFilterTable table;
	/**
	 * These components are built once by init and shared by every run of the action, so a file
	 * picked through browse stays listed only until the next run clears the model.
	 */
	JPanel viewPanel;
	JList viewList;
	ListDataModel viewListModel;
	/**
	 * The view directory is both the folder that is scanned for views and the folder where the
	 * browse chooser starts.
	 */
	File viewDirectory;
	ContentController controller;

	public LoadViewAction( AbstractFilterTable table,
			ContentController controller,
			File viewDirectory) {
		super( I18nCommon.getString(I18nCommon.LOAD_VIEW_ACTION));
		this.table=table;
		this.controller=controller;
		this.viewDirectory=viewDirectory;
		// init has to run here so that the panel and list exist before actionPerformed first uses
		// them.
		init();
	}
	
	private void init() {
		viewPanel = new JPanel( new BorderLayout(5,5));
		viewPanel.setBorder(BorderFactory.createEmptyBorder(2,5,5,5));
		viewListModel=new ListDataModel();
		viewList=new JList(viewListModel){
			public String getToolTipText(MouseEvent event) {
				// Display the full path name of the file in the tooltip.
				int startIndex=getFirstVisibleIndex();
				// The hovered row is the first visible index plus the pointer's y divided by the
				// first visible cell's height; for example, first visible 4, cell height 16 and y
				// 40 give 4 + 2 = 6.
				Point p = event.getPoint();
		        Rectangle bounds = getCellBounds(startIndex, startIndex);
		        // An empty list has no cell bounds, and a zero height would make the division
		        // fail, so both cases give no tooltip.
		        if (bounds == null || bounds.height <= 0) {
		        	return null;
		        }
		        int index =  (p.y / bounds.height); 
				int toolTipIndex=startIndex+index;
				// A pointer below the last row gives an index past the model's end, so no tooltip
				// is shown.
				if(toolTipIndex<this.getModel().getSize()){
					File f=(File)getModel().getElementAt(toolTipIndex);
					return f.getAbsolutePath();
				}
				return null;
			}
		};
		viewList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(
					JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The superclass sets the selection colours and focus, and only the text is then
				// swapped for the bare file name; the full path appears in the tooltip.
				super.getListCellRendererComponent(list,value, index, isSelected, cellHasFocus);
				if(value instanceof File){
					File f=(File)value;
					setText(f.getName());
				}
				return this;
			}
			});
		// Single selection makes getSelectedValue name exactly one file when OK is pressed.
		viewList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JLabel l = new JLabel(I18nCommon.getString(I18nCommon.LOAD_VIEW_LABEL));
		l.setLabelFor(viewList);
		viewPanel.add(l, BorderLayout.NORTH);
		viewPanel.add(new JScrollPane(viewList), BorderLayout.CENTER);
	}
	
	/* (non-Javadoc)
	* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	*/
	public void actionPerformed(ActionEvent e) {
		// Before loading a new view, save the current one. 
		controller.getContext().saveCurrentViewToHistory();
		// load the list of views in the home directory.
		loadViewsFromDirectory();
		Action browseAction = new AbstractAction(
					I18nCommon.getString(I18nCommon.BROWSE)) {
					
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(viewDirectory);
				chooser.setDialogTitle(I18nCommon.getString(I18nCommon.BROWSE));
				chooser.setFileFilter(new FileExtensionFilter(
								"View Files", "xml"));
				int response = chooser.showOpenDialog(table);
				if (response == JFileChooser.APPROVE_OPTION) {
					File file = chooser.getSelectedFile();
					// The browsed file is added to the list and selected, so confirming the dialog
					// loads that file.
					viewListModel.add(file);
					viewList.setSelectedIndex(viewListModel.indexOf(file));
				}
			}
		};
		// The verifier shows an error and returns false while no row is selected, and it is handed
		// to the dialog along with the panel.
		InputVerifier verifier=new InputVerifier() {
			public boolean verify(JComponent input) {
				if(viewList.getSelectedIndex()<0){
					JOptionPane.showMessageDialog(
						viewPanel,
						I18nCommon.getString(I18nCommon.MISSING_SELECTION),
						I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18NCommon.view.error"),
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
				return true;
			}
		};
		StandardDialog dialog=StandardDialog.createOkCancel(
			table, viewPanel, verifier, new Object[]{browseAction});
		dialog.setTitle(I18nCommon.getString(I18nCommon.LOAD));
		// the dialog returns 1 when confirmed with OK
		if(dialog.showDialog()==StandardDialog.OK_OPTION){
			// The cast holds because the model is filled only with File objects, from the
			// directory scan or the browse chooser.
			File viewFile=(File)viewList.getSelectedValue();
			try {
				loadView(viewFile);
			} catch (Exception e1) {
				// Any failure while loading, such as an I/O or XML parse error, is reported here
				// with the exception message, and the table is left as the load left it.
				JOptionPane.showMessageDialog(
						table, 
						e1.getMessage(), 
						I18nCommon.getString(I18nCommon.ERROR),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	protected void loadView(File viewFile) throws IOException, JDOMException {
		// The table state is loaded first, so an exception here skips the title updates below.
		table.loadState(viewFile);
		// update the titles of the asset manager and map.
		if(controller instanceof AssetContentController){
			AssetContentController assetController=(AssetContentController)controller;
			assetController.updateTitle(viewFile);
		}
		if(controller instanceof AgentContentController ){
			AgentContentController agentController=(AgentContentController) controller;
			agentController.updateTitle(viewFile);
		}
	}		

	private void loadViewsFromDirectory(){
		viewListModel.clear();
		// Names are matched case-insensitively by their ending, so both "sites.xml" and
		// "Sites.XML" are listed.
		File[] allFiles=viewDirectory.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith("xml");
				}
			});
		// listFiles returns null when the path is not a readable directory, and the list then
		// stays empty.
		if(allFiles==null){
			return;
		}
		for(int idx=0;idx<allFiles.length;idx++){
			viewListModel.add(allFiles[idx]);
		}
	}
}
