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
import org.jdom.JDOMException;

/**
 * Lets the user pick a saved view (an xml file, from the view directory by default) and loads it
 * into the table.
 */
public class LoadViewAction extends EnablingAction {

	private static final Logger log = Logger.getLogger(LoadViewAction.class);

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
			try {
				loadView(chooser.getSelectedFile());
			} catch (IOException | JDOMException ex) {
				log.error(ex.getMessage(), ex);
				JOptionPane.showMessageDialog(table, ex.getMessage(), I18n.getInstance().getString("iss.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Reads the view from the file into the table; a table whose view holds more than the table's
	 * state says so here.
	 */
	protected void loadView(File viewFile) throws IOException, JDOMException {
		table.loadState(viewFile);
	}
}
