/*
 * Holds one process-wide map from icon file names to Swing icons, plus a resource bundle that
 * links database status strings to ids and ids to localized text. One of two static setters builds
 * the instance, either from a repository directory on disk or from a jar and class loader, and
 * getInstance hands it out. A status string goes through getId to become localized text, an icon
 * name ending in .png or .gif, or an icon from the map. Until a setter runs, getInstance returns
 * null.
 */
package net.talvomex.rssp.utils.gui;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;

import net.talvomex.util.FileUtil;
import net.talvomex.util.JarOnlyResourceLoader;

import org.apache.log4j.Logger;

public class StatusFilterNameIconMap extends HashMap {
	private static final Logger logger =
			Logger.getLogger( StatusFilterNameIconMap.class );

	/**
	 * Serves two lookups: a status string with spaces turned to underscores gives an id, and that
	 * id gives the localized text; it stays null if the bundle fails to load.
	 */
	private ResourceBundle i18nStatus = null;

	private static StatusFilterNameIconMap filterNameIconMap = null;
	private File cmlRepositoryRoot;

	private static final String RESOURCE_BUNDLE_VULN_STATUS = 
		"cml.SiteProtector.res.VulnStatus";

	private static final String RESOURCE_JAR_ICONS_VULN_STATUS =
		"cml/SiteProtector/res/VulnStatus.jar";
	private static final String DEFAULT = "default";

	private static final String RESOURCE_BUNDLE_VULN_STATUS_WEB = 
		"VulnStatus";
	
	/**
	 * @return the internationalized status effect filter string.
	 */
	public String getI18n( String dbStatusString ) {
		String i18n = null;

		// Two-step lookup: for status "A B" the key A_B yields an id, then that id yields the
		// display text; if either step finds nothing, the original string is returned unchanged.
		String id = getId(dbStatusString);
		
		if (id != null) {
			try {
				i18n = i18nStatus.getString(id);
			} catch (MissingResourceException e) {
			}
		}
		
		return (i18n == null) ? dbStatusString : i18n;
	}

	/**
	 * @return the <tt>ImageIcon</tt> that corresponds to the given filter name.
	 */
	public ImageIcon getImageIcon( String dbStatusString ) {
		ImageIcon icon = null;
		
		String iconName = getIconName( dbStatusString );

		// Reads through the static instance, whose keys are the jar entry names stored at load
		// time, so an icon is found only when an entry is named exactly like the id plus .png;
		// otherwise the result is null.
		icon = (ImageIcon) filterNameIconMap.get( iconName );
		
		return icon;
	}
	
	public String getIconName( String dbStatusString ) {
		String id = getId( dbStatusString );
		
		// Unknown or null statuses map to default.png, so a default entry in the jar covers them.
		return ( id == null ) ? DEFAULT + ".png" : id + ".png";
	}
	
	public String getWebIconName( String dbStatusString ) {
		String id = getId( dbStatusString );
		
		return ( id == null ) ? DEFAULT + ".gif" : id + ".gif";
	}
	
	private String getId( String dbStatusString ) {
		String id = null;

		try {
			if (dbStatusString != null) {
				dbStatusString = dbStatusString.replace(" ", "_");
				id = i18nStatus.getString(dbStatusString);
			}
		} catch( java.lang.NullPointerException e ) {
			if( logger.isDebugEnabled() )
				logger.debug( e.getMessage(), e );
			else
				logger.error( "A NullPointerException occurred while looking up an event status.  Enable debug level logging for a full stack trace.");
		} catch (MissingResourceException e) {
		}
		
		return id;
	}
	
	/**
	 * Sets the singleton instance of this class using the
	 * passed root directory location of the cml repository.
	 */
	public static void setInstance( File cmlRepositoryRoot ) {
		synchronized (StatusFilterNameIconMap.class) {
			// The static field is set before initialize runs because initialize stores icons
			// through that field; each call replaces the whole previous instance.
			filterNameIconMap = new StatusFilterNameIconMap();
			filterNameIconMap.initialize( cmlRepositoryRoot );
		}
	}

	public static void setAppletInstance( JarFile root, URLClassLoader loader) {
		synchronized (StatusFilterNameIconMap.class) {
			filterNameIconMap = new StatusFilterNameIconMap();
			filterNameIconMap.initializeForApplet( root, loader );
		}
	}
	
	/**
	 * @return the singleton instance of this class.
	 */
	public static StatusFilterNameIconMap getInstance() {
		synchronized (StatusFilterNameIconMap.class) {
			return filterNameIconMap;			
		}
	}
	
	/**
	 * Reads all the icons from the correct location and builds up this map.
	 */
	private void initialize( File cmlRepositoryRoot ) {
		
		this.cmlRepositoryRoot = cmlRepositoryRoot;
		
		try {
			URL[] urls = { cmlRepositoryRoot.toURL() };
			URLClassLoader loader = new URLClassLoader( urls );
			// The class loader rooted at the repository lets the bundle be found under that
			// directory rather than on the application class path.
			i18nStatus = ResourceBundle.getBundle( RESOURCE_BUNDLE_VULN_STATUS , Locale.getDefault(), loader );
			logger.info(i18nStatus);
		} catch (MissingResourceException e) {
			logger.error( e );
		}
		catch( IOException ioe ) {
			logger.error( ioe );
		}
		
		try {
			// Each jar entry is decoded into an icon keyed by its entry name; a missing or
			// unreadable jar is only logged, leaving the map empty or partly filled.
			File file = new File( cmlRepositoryRoot, RESOURCE_JAR_ICONS_VULN_STATUS);
			JarFile jarFile = new JarFile( file );
			Enumeration enumeration = jarFile.entries();

			while (enumeration.hasMoreElements()) {
				JarEntry jarEntry = (JarEntry) enumeration.nextElement();

				String name = jarEntry.getName();
				byte[] content = FileUtil.consumeStream(jarFile.getInputStream(jarEntry));
				ImageIcon icon = new ImageIcon( content );

				filterNameIconMap.put(name, icon);
			}

			jarFile.close();
		} catch (IOException e) {
			logger.error( e );
		}
	}
	
	private void initializeForApplet(JarFile root,
			URLClassLoader urlClassLoader) {
	
		
		try {
			i18nStatus = JarOnlyResourceLoader.getBundle(RESOURCE_BUNDLE_VULN_STATUS_WEB , Locale.getDefault(), urlClassLoader );
		} catch (MissingResourceException e) {
			logger.error( e );
		}
		
		try {

			Enumeration enumeration = root.entries();

			while (enumeration.hasMoreElements()) {
				JarEntry jarEntry = (JarEntry) enumeration.nextElement();

				String name = jarEntry.getName();
				// Properties entries in the same jar hold bundle text, not images, so they are
				// skipped.
				if (name.endsWith(".properties")) {
					continue;
				}
				byte[] content = FileUtil.consumeStream(root.getInputStream(jarEntry));
				ImageIcon icon = new ImageIcon( content );

				filterNameIconMap.put(name, icon);
			}

			// Closes the caller's jar after reading, so it cannot be read again afterwards.
			root.close();
		} catch (IOException e) {
			logger.error( e );
		}
	}

	public void saveIcon(String dbStatusString, String filePath, boolean isWebIcon) {
		File file = new File(filePath);
		// An existing file is kept as it is; otherwise the matching .gif or .png entry is copied
		// out of the repository icon jar, which is reopened here on each call.
		if ( ! file.exists() ) {
			File jarfile = new File( cmlRepositoryRoot, RESOURCE_JAR_ICONS_VULN_STATUS);

			try {
				JarFile jarFile = new JarFile( jarfile );
				JarEntry jarEntry;
				
				if ( isWebIcon )
					jarEntry = (JarEntry) jarFile.getEntry( getWebIconName(dbStatusString) );
				else
					jarEntry = (JarEntry) jarFile.getEntry( getIconName(dbStatusString) );

				// If the jar has no entry for the icon name, jarEntry is null and nothing is
				// written.
				if ( jarEntry != null ) {
					byte[] content = FileUtil.consumeStream(jarFile.getInputStream(jarEntry));
					FileUtil.writeFile( file, content );
				} else {
					logger.error( "No icon entry found in " + jarfile + " for status " + dbStatusString );
				}
			} catch( IOException e ) {
				logger.error( e );
			}
		}
	}
}
