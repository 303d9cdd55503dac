package net.talvomex.rssp.console.config;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import net.talvomex.gui.ComboDataModel;
import net.talvomex.util.ExtensionFileFilter;

/**
 * Combo box showing available filter views
 */
public class FilterViewComboBox extends JComboBox {

	private ExtensionFileFilter fileFilter;

	File viewDirectory;

	String defaultViewName;

	private String fileType;

	private File tempFile;

	private String name = "";

	/**
	 * Creates combo box populated with file names from directory matching
	 * pattern.
	 *
	 * @param viewDirectory the view directory
	 * @param defaultViewName the default view name
	 */

	public FilterViewComboBox(File viewDirectory, String defaultViewName) {
		// check runs before init and needs a non-null directory.
		super(new ComboDataModel());
		this.viewDirectory = viewDirectory;
		this.defaultViewName = defaultViewName;
		check(viewDirectory);
		init();
	}

	private void init() {
		ComboDataModel model = (ComboDataModel) getModel();

		// show each view file by its name
		setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {

				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				File file = (File)value;
				if (file != null) {
					setText(file.getName());
				}

				return this;
			}
		});

		fileFilter = new ExtensionFileFilter("xml","");
		// listFiles returns null when the directory does not exist or cannot be read, leaving the
		// combo empty.
		File[] views = viewDirectory.listFiles(fileFilter);
		if (views != null) {
			for (File view: views) {
				model.add(view);
			}
		}
	}

	/**
	 * Retrieve selected view by its name.
	 *
	 * @return the view name
	 */
	public String getViewName() {
		File defaultViewFile = (File)getSelectedItem();
		// A file removed from disk after listing yields null.
		if ((defaultViewFile != null) && defaultViewFile.exists()) {
			return defaultViewFile.getName();
		}
		return null;
	}

	/**
	 * Stores the last backslash separated segment of the directory path as the type.
	 *
	 * @param viewDirectory the view directory
	 */
	public void check (File viewDirectory){
		// Only backslash separators are recognised; with none, i is -1 and the whole path becomes
		// the type.
		int i = viewDirectory.toString().lastIndexOf("\\");

		fileType = viewDirectory.toString().substring(i+1,viewDirectory.toString().length());
	}

	/**
	 * Retrieves folder name.
	 *
	 * @return type
	 */
	public String getType() {
		return fileType;
	}

	/**
	 * Returns directory name.
	 *
	 * @return view directory
	 */
	public File getViewDirectory(){
		return viewDirectory;
	}

	/**
	 * This method retrieves default view name.
	 *
	 * @return default view name
	 */
	public String getDefaultViewName() {
		return defaultViewName;
	}
}
