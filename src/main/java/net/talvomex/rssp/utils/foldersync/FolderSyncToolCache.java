package net.talvomex.rssp.utils.foldersync;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.PropertiesBundle;
import net.talvomex.rssp.config.Property;

/**
 * Keeps a cache.properties file inside the folder that holds modified time, size and CRC for each
 * path, so unchanged files skip CRC work.
 */
public class FolderSyncToolCache extends FolderSyncTool {

	// cache file properties file name to exclude from sync
	protected static final String FILENAME_CACHE = "cache.properties";

	// time extra for little platforms
	private static final long MAX_OS_FILE_LAST_MODIFIED_OFFSET = 2000;

	public FolderSyncToolCache(File configFolder) {
		super(configFolder);
	}

	public Map getFolderInfo(Map folderInfo, boolean getCrc) throws Exception {
		return getFolderInfo(folderInfo, getCrc, null);
	}

	public Map getFolderInfo(boolean getCrc, String subfolder) throws Exception {
		return getFolderInfo((Map) null, getCrc, subfolder);
	}

	public Map getFolderInfo(Map folderInfo, boolean getCrc, String subfolder) throws Exception {

		PropertiesBundle bundleCache = new PropertiesBundle();
		PropertiesBundle bundleCacheUpdate = new PropertiesBundle();

		// extract folderInfo to actual cache, then all new entries become valid
		if(folderInfo != null) {
			// Entries passed in go into the cache first, and values loaded from the file then
			// overwrite any with the same key.
			bundleCache.getProperties().putAll(folderInfo);
		}

		File fileCache = new File(fileFolder, FILENAME_CACHE);
		try {
			InputStream fis = new BufferedInputStream(new FileInputStream(fileCache));
			bundleCache.load(fis);
			fis.close();
		} catch(ConfigBundleException e) {
			// no action
		} catch(IOException e) {
			// no action
		}

		Map mapCrc = null;
		if(folderInfo != null) {
			// check only the passed entries
			mapCrc = super.getFolderInfo(folderInfo, false);
		}
		else {
			// get latest folder content
			mapCrc = super.getFolderInfo(false, subfolder);
		}
		// exclude cache file by force
		mapCrc.remove(ROOT_DIR + fileCache.getPath().substring(fileFolder.getPath().length()));

		Iterator iterator = mapCrc.keySet().iterator();
		while(iterator.hasNext()) {
			String strPathRelative = (String) iterator.next();
			String attributes = updateAttributes(strPathRelative, bundleCache.getConfigProperty(strPathRelative), getCrc);
			bundleCache.setConfigProperty(strPathRelative, attributes);
			bundleCacheUpdate.setConfigProperty(strPathRelative, attributes);
		}
		// store updated cache bundle
		try {
			OutputStream fos = new BufferedOutputStream(new FileOutputStream(fileCache));
			// A full scan writes only the fresh entries, which drops files that are gone; a
			// subfolder or entries scan writes everything so entries outside it are kept.
			if(subfolder == null && folderInfo == null) {
				// store this deltas
				bundleCacheUpdate.store(fos);
			}
			else {
				// store all
				bundleCache.store(fos);
			}
			fos.flush();
			fos.close();
		} catch(ConfigBundleException e) {
			// no action
		} catch(IOException e) {
			// no action
		}
		// return this deltas
		return new TreeMap((Map) bundleCacheUpdate.getProperties());
	}

	public Map getFolderInfo(boolean getCrc) throws Exception {
		return getFolderInfo((Map) null, getCrc);
	}

	protected String updateAttributes(String strPathRelative, String attributesCached, boolean updateCrc) throws Exception {
		// get current attributes
		Map mapAttributes = getFileAttributes(strPathRelative);

		// directories don't take part
		if(Boolean.TRUE.equals(mapAttributes.get(FileSyncTool.IS_DIRECTORY))) {
			// An empty string marks a directory.
			return "";
		}

		Long lastModifiedFile = (Long) mapAttributes.get(FileSyncTool.LAST_MODIFIED);
		Long sizeFile = (Long) mapAttributes.get(FileSyncTool.SIZE);
		Long crcFile = 0L;

		// get cached property
		Property property = new Property(attributesCached);
		// Cached data is "modified, size, crc"; it is reused when sizes match and times differ by
		// under 2000 ms, which avoids a CRC pass.
		if(property.size() >= 3) {
			Long lastModifiedCache = new Long(property.get(0).toString());
			Long sizeCache = new Long(property.get(1).toString());
			crcFile = new Long(property.get(2).toString());
			long lastModifiedDiff = Math.abs(lastModifiedCache.longValue() - lastModifiedFile.longValue());
			if(lastModifiedDiff < MAX_OS_FILE_LAST_MODIFIED_OFFSET && sizeCache.equals(sizeFile)) {
				// size and lastModified are ready cache updated >> return the same
				return attributesCached;
			}
		}

		if(updateCrc) {
			// get new cache data
			crcFile = fileSyncTool.getCrc();
		}
		else {
			crcFile = 0L;
		}
		Object[] arrayAttributes = {lastModifiedFile, sizeFile, crcFile};
		Property propertyReturn = new Property(Arrays.asList(arrayAttributes));

		return propertyReturn.toString();
	}

	/**
	 * Throws IOException when the directory does not exist and cannot be created; the born-on date
	 * is reset to the switch time.
	 */
	public void setNewFolder(File newFolder) throws IOException {
		if(!newFolder.exists()) {
			if(!newFolder.mkdirs()) {
				throw new IOException("Could not create directory: " + newFolder);
			}
		}
		fileFolder = newFolder;
		bornOnDate = new Date();
	}

}
