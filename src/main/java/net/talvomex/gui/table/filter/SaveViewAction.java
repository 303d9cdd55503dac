package net.talvomex.gui.table.filter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.i18n.I18n;

import org.apache.log4j.Logger;

/**
 * Saves the table's view (filters, grouping, columns) to an xml file the user picks, in the view
 * directory by default. A name without ".xml" gets it; an existing file is replaced only when the
 * user agrees.
 */
public class SaveViewAction extends EnablingAction {

	private static final Logger log = Logger.getLogger(SaveViewAction.class);

	private AbstractFilterTable table;

	private File viewDirectory;

	public SaveViewAction(AbstractFilterTable table, File viewDirectory) {
		super(I18n.getInstance().getString("SaveViewAction"));
		this.table = table;
		this.viewDirectory = viewDirectory;
	}

	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(viewDirectory);
		chooser.setDialogTitle((String) getValue(NAME));
		chooser.setFileFilter(new FileExtensionFilter(I18n.getInstance().getString("viewFile.description"), "xml"));
		if (table.getCurrentView() != null) {
			chooser.setSelectedFile(table.getCurrentView());
		}
		if (chooser.showSaveDialog(table) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File viewFile = chooser.getSelectedFile();
		if (!viewFile.getName().toLowerCase().endsWith(".xml")) {
			viewFile = new File(viewFile.getParentFile(), viewFile.getName() + ".xml");
		}
		if (viewFile.exists()
				&& JOptionPane.showConfirmDialog(table,
						I18n.getInstance().getString("export.file.exists.message", new Object[] { viewFile.getPath() }),
						(String) getValue(NAME), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			saveView(viewFile);
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			JOptionPane.showMessageDialog(table, ex.getMessage(), I18n.getInstance().getString("iss.error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the view to the file; a table whose view holds more than the table's state says so
	 * here.
	 */
	protected void saveView(File viewFile) throws IOException {
		table.saveState(viewFile);
	}
}
