package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.i18n.I18n;

/**
 * Lets the user pick a saved view (an xml file, from the view directory by default) and loads it
 * into the table.
 */
public class LoadViewAction extends EnablingAction {

	private AbstractFilterTable table;

	private File viewDirectory;

	public LoadViewAction(AbstractFilterTable table, File viewDirectory) {
		super(I18n.getInstance().getString("LoadViewAction"));
		this.table = table;
		this.viewDirectory = viewDirectory;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(viewDirectory);
		chooser.setDialogTitle((String) getValue(NAME));
		chooser.setFileFilter(new FileExtensionFilter(I18n.getInstance().getString("viewFile.description"), "xml"));
		if (chooser.showOpenDialog(table) == JFileChooser.APPROVE_OPTION) {
			table.loadState(chooser.getSelectedFile());
		}
	}
}
