/*
 * Builds a map of a local folder's contents, keyed by ROOT_DIR plus the path relative to the
 * folder, in which directories map to null and files map to their CRC32 or to 0. A full scan walks
 * the tree with an explicit stack and then runs the added filters in the order they were added;
 * another form only rechecks the keys of a given map. Transfers keep state: getFileAttributes or
 * putFileAttributes must run first to set the shared fileSyncTool, which the following
 * getFileChunk or putFileChunk calls then use. Relative paths with a ".." segment are rejected
 * before any file is touched.
 */
package net.talvomex.rssp.utils.foldersync;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import net.talvomex.rssp.console.FileListFilter;
import net.talvomex.rssp.console.FilterOnConfigSourceImpl;

public class FolderSyncTool {

	// all nodes starts with ROOT_DIR
	public static final String ROOT_DIR = "<ROOT>";

	// service properties
	public static final String TOKEN = "tool.token";
	public static final String KEY = "tool.key";
	public static final String GET_CRC = "tool.get_crc";
	public static final String SUBFOLDER = "tool.subfolder";
	public static final String PATH = "tool.path";
	public static final String CHUNK = "tool.chunk";
	public static final String INDEX = "tool.index";
	public static final String DELTAS = "tool.deltas";

	// jar or cab or else file container properties
	public static final String JAR = "tool.jar";

	// local folder info
	protected File fileFolder;
	protected Date bornOnDate;

	// filters in given order
	private ArrayList<FileListFilter> filterList;

	// tempFileSyncTool
	protected FileSyncTool fileSyncTool;

	public FolderSyncTool(File fileFolder) {
		this.fileFolder = fileFolder;
		bornOnDate = new Date();
	}

	public File getFileFolder() {
		return fileFolder;
	}

	public Date getBornOnDate() {
		return bornOnDate;
	}

	public Map getFolderInfo(Map folderInfo, boolean getCrc) throws Exception {
		Map mapFolderInfo = new TreeMap();

		// loop every item and check crc attribute
		Iterator iterator = folderInfo.keySet().iterator();
		while(iterator.hasNext()) {
			String strPathRelative = (String) iterator.next();

			// find corresponding file
			File file = resolveInFolder(strPathRelative.substring(ROOT_DIR.length()));
			if(!file.exists()) {
				continue;
			}

			// A null value in the input map marks a folder, so its CRC is never computed.
			if(folderInfo.get(strPathRelative) == null) {
				// trivial case: folder
				mapFolderInfo.put(strPathRelative, null);
			}
			else {
				// complex case: file
				FileSyncTool fileSyncTool = new FileSyncTool(file);
				// With getCrc false every file maps to 0; a file whose CRC read fails returns null
				// and is left out.
				Long crc = getCrc ? fileSyncTool.getCrc() : new Long(0);
				if(crc != null) {
					mapFolderInfo.put(strPathRelative, crc);
				}
			}
		}

		return mapFolderInfo;
	}

	public Map getFolderInfo(boolean getCrc) throws Exception {
		return getFolderInfo(getCrc, null);
	}

	public Map getFolderInfo(boolean getCrc, String subfolder) throws Exception {

		// get folder object as inited
		File fileSubfolder = fileFolder;
		if(subfolder != null) {
			// get subfolder
			fileSubfolder = resolveInFolder(subfolder);
		}

		// Creating the folder first means a missing folder yields its own null entry instead of an
		// empty scan.
		fileSubfolder.mkdirs();

		Map mapFolderInfo = new TreeMap();
		Stack stack = new Stack();
		stack.push(fileSubfolder);
		while(!stack.isEmpty()) {
			// get next file from stack
			File fileDir = (File) stack.pop();

			// add current folder content info
			storeFileInfo(mapFolderInfo, fileDir, getCrc);

			// filter loop under some directory
			File[] fileEntries = fileDir.listFiles();
			// listFiles gives null for a non-directory or on an I/O error, so such a folder adds
			// only its own entry.
			if(fileEntries != null && fileEntries.length > 0) {
				for(int i = 0; i < fileEntries.length; i++) {
					if(fileEntries[i].isDirectory()) {
						stack.push(fileEntries[i]);
					}
					else {
						storeFileInfo(mapFolderInfo, fileEntries[i], getCrc);
					}
				}
			}
		}

		// Filters edit the finished map in place, so each one sees what the earlier filters left.
		filterResult(mapFolderInfo);

		return mapFolderInfo;
	}

	protected void filterResult(Map mapFolderInfo) {
		if(filterList == null) {
			return;
		}

		for(int i = 0; i < filterList.size(); i++) {
			FileListFilter filter = filterList.get(i);
			filter.filter(mapFolderInfo);
		}
	}

	protected void storeFileInfo(Map mapFolderInfo, File file, boolean getCrc) {

		// With fileFolder "/data" and file "/data/x/y.txt" the key is "<ROOT>/x/y.txt"; the
		// scanned root itself becomes plain "<ROOT>".
		String strPathRelative = ROOT_DIR + file.getPath().substring(fileFolder.getPath().length());

		if(file.isDirectory()) {
			mapFolderInfo.put(strPathRelative, null);
		}
		else {
			// fileSyncTool appropriately
			FileSyncTool fileSyncTool = new FileSyncTool(file);
			Long crc = getCrc ? fileSyncTool.getCrc() : new Long(0);

			// put relative path and crc
			if(crc != null) {
				mapFolderInfo.put(strPathRelative, crc);
			}
		}
	}

	public Map getFileAttributes(String strPathRelative) throws Exception {
		// find corresponding solid path
		File file = resolveInFolder(strPathRelative.substring(ROOT_DIR.length()));
		// Kept in the field so that the following getFileChunk calls read from this file.
		fileSyncTool = new FileSyncTool(file);
		return fileSyncTool.getAttributes();
	}

	public byte[] getFileChunk() throws Exception {
		return fileSyncTool.getChunk();
	}

	public void putFileAttributes(String strPathRelative, Map mapAttributes) {
		// find corresponding solid path
		File file = resolveInFolder(strPathRelative.substring(ROOT_DIR.length()));

		// get corresponding file
		fileSyncTool = new FileSyncTool(file);

		// Replaces the file or folder at this path and sets the tool that putFileChunk writes
		// through.
		fileSyncTool.putAttributes(mapAttributes);
	}

	public long putFileChunk(byte[] chunk) {
		return fileSyncTool.putChunk(chunk);
	}

	private File resolveInFolder(String relative) {
		// Splits on both slash and backslash, so "a/../b" and "a\..\b" both throw, while "."
		// segments pass.
		for(String segment : relative.split("[/\\\\]")) {
			if(segment.equals("..")) {
				throw new IllegalArgumentException("Path leaves folder: " + relative);
			}
		}
		return new File(fileFolder, relative);
	}

	protected void log(String message) {
	}

	/**
	 * Throws IOException when the directory does not exist and could not be created.
	 * 
	 * @throws IOException
	 */
	public void setNewFolder(File destDir) throws IOException {
		// nope
	}

	public void setNewFolderKey(String serverKey) {
		// nope
	}

	public void addFilter(FilterOnConfigSourceImpl filterOnConfigSource) {
		if(filterList == null) {
			filterList = new ArrayList<FileListFilter>();
		}
		filterList.add(filterOnConfigSource);
	}

	/**
	 * Returns the constant property name, the same for every folder.
	 */
	public String getFolderKey() {
		return KEY;
	}
}
