/*
 * Builds a table of package settings: one PackageInfo for each subdirectory of the web app's
 * packages folder that holds dm.properties, keyed by the subdirectory name. initialize must run
 * before getPackageInfo can find anything, while setPackageInfo adds or replaces a single entry.
 */
package net.talvomex.rssp.dmweb.beans;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class PackageInfoCollection {
	private HashMap packageInfos = new HashMap();
		
	public PackageInfo getPackageInfo(String packageName) {
		return (PackageInfo) packageInfos.get(packageName);
	}
	
	public void setPackageInfo(String packageName, PackageInfo packageInfo) {
		packageInfos.put(packageName,packageInfo);
	}
	
		
	public void initialize(ServletContext servletContext) throws ServletException {
		try {
			// Any exception here, such as getRealPath giving null or the folder not being
			// listable, is rethrown as a ServletException. Entries added before the failure stay
			// in the map.
			File packagesRootDir = new File(servletContext.getRealPath("packages"));
			File[] packagesSubDirs = packagesRootDir.listFiles(
				new FileFilter() {
					public boolean accept(File pathname) { 
						return pathname.isDirectory(); 
					} 
				}
			);

			for(int i=0;i<packagesSubDirs.length;i++) {
				File subDir = packagesSubDirs[i];
				File propertyFile = new File(
					subDir.getAbsolutePath()+File.separator+"dm.properties");
				// Subdirectories without dm.properties are skipped. A package whose properties
				// fail to load is still added with default values, because loadFromFile only
				// prints its IOException.
				if (propertyFile.exists()) {
					String key = subDir.getName();
					PackageInfo pi = new PackageInfo();
					pi.loadFromFile(propertyFile);
					packageInfos.put(key, pi);
				} 
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}	
	
	public void debug() {
		for(Iterator iterator = packageInfos.keySet().iterator();iterator.hasNext();) {
			String key = (String)iterator.next();
			PackageInfo pi = (PackageInfo)packageInfos.get(key);
			System.out.println("key = "+key);
			System.out.println("controllerId = " + pi.getControllerId());
			System.out.println("selectSiteProtector = " + pi.isSelectSiteProtector());
			System.out.println("title = " + pi.getTitle());
			System.out.println("titlePlural = " + pi.getTitlePlural());

		}
	}
	
	
}
