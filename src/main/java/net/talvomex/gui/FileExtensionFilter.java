package net.talvomex.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing the directories and the files with the given extension (in any
 * case).
 */
public class FileExtensionFilter extends FileFilter {

	private String description;

	private String extension;

	/**
	 * @param extension the extension without its dot, e.g. "xml"
	 */
	public FileExtensionFilter(String description, String extension) {
		this.description = description;
		this.extension = "." + extension.toLowerCase();
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
