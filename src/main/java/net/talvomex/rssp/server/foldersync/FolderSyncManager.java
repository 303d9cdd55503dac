/*
 * Serves a folder-synchronization protocol. sendMessage maps numeric message IDs to handlers that
 * list a configured folder, send its files to a caller, find which schema files differ from a
 * caller's index, and build or delete a jar of those differences in a temp folder. Folder roots
 * come from configuration properties looked up on each call. A listing stores its
 * FolderSyncToolCache in a shared synchronized map under a token. The attribute, chunk and close
 * calls find the tool again by that token, so a listing must come first. The jar calls use a
 * separate time-based token that names a temp subfolder.
 */
package net.talvomex.rssp.server.foldersync;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.Property;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.JarFileUtil;
import net.talvomex.rssp.utils.foldersync.FolderSyncTool;
import net.talvomex.rssp.utils.foldersync.FolderSyncToolCache;

import org.apache.log4j.Logger;

public class FolderSyncManager 
{
	/**
	 * These are configuration property keys, not paths; each handler resolves them to a directory
	 * when it is called.
	 */
	private static final String MICRO_ROOT		= "iss.sync.root.micro";
	private static final String SCHEMA_ROOT		= "iss.sync.root.schemas";
	private static final String TEMP_ROOT		= "iss.sync.root.temp";
	
	protected Logger trace = null;
	/**
	 * Holds the tools handed out by getFolderInfo, keyed by token. An entry leaves through
	 * closeFolderInfo, or by age when a later put runs manage.
	 */
	protected FolderSyncToolMap mapFolderSyncTool = null;
	public FolderSyncManager()
	{
		trace = Logger.getLogger( getClass( ).getName( ) );
		mapFolderSyncTool = new FolderSyncToolMap( );

		// prime the folder info of the microconfig sync root
		try {
			// Priming builds each root's folder info with CRCs up front. Any failure, including a
			// missing property, is swallowed so the manager can still be constructed.
			initFolderInfo( MICRO_ROOT, true );
		} catch ( Exception e ) {
			// suppress exception and continue
		}
		// prime the folder info of the schema sync root
		try {
			initFolderInfo( SCHEMA_ROOT, true );
		} catch ( Exception e ) {
			// suppress exception and continue
		}
	}

	/**
	 * A message ID outside 257 to 263 returns the parameters unchanged. Every exception from a
	 * handler, including a ServiceException, is wrapped in a new ServiceException that carries its
	 * message.
	 */
	public Map sendMessage( Integer messageID, Map parameters ) throws ServiceException
	{
		Map response = parameters;
		
		try {
			switch ( messageID.intValue( ) )
			{
			case 257:
				/*
				 * no token passed so　return root folder
				 */	
				response = getFolderInfo( parameters );
				break;
			case 258:
				response = getFileAttributes( parameters );
				break;
			case 259:
				response = getFileChunk( parameters );
				break;
			case 260:
				response = closeFolderInfo( parameters );
				break;
			case 261:
				/*
				 * no token passed
				 */
				response = getDeltas( parameters );
				break;
			case 262:
				/*
				 * no token passed
				 */
				response = assembleJar( parameters );
				break;
			case 263:
				/*
				 * token passed so no need to lookup folder sync
				 */
				response = cleanupJar( parameters );
				break;
			}
		} catch ( Exception e ) {
			LocalizedMessage message = new LocalizedMessage( "Common.OneToken", e.getMessage( ) );
			throw new ServiceException( message, e );
		}
		return response;
	}

	/**
	 * A HashMap whose put first evicts stale tools; size, get, put and remove all lock on the map
	 * itself.
	 */
	protected class FolderSyncToolMap extends HashMap
	{
		/**
		 * 1000 * 60 * 15 = 900000 ms.
		 */
		protected final static long MAX_AGE_MAP	= 1000 * 60 * 15;// 15 min 
		
		public FolderSyncToolMap( ) {}
		public synchronized int size( )
		{
			return super.size( );
		}
		public synchronized Object get( Object key )
		{
			return super.get( key );
		}
		public synchronized Object put( Object key, Object value )
		{
			manage( );
			return super.put( key, value );
		}
		public synchronized Object remove( Object key )
		{
			return super.remove( key );
		}
		/**
		 * Keys are collected first and removed in a second loop, because removing from the map
		 * while iterating its key set would fail. An entry is dropped once the time since its
		 * tool's born-on date reaches 900000 ms, so a tool born 15 minutes ago goes on the next
		 * put.
		 */
		protected synchronized void manage( )
		{
			/*
			 * remove any entries that are older than MAX_AGE_MAP
			 */
			List listDeletes = new ArrayList( );
			for ( Iterator iterator = super.keySet( ).iterator( ); iterator.hasNext( ); )
			{
				Object key = iterator.next( );
				FolderSyncTool tool = (FolderSyncTool)super.get( key );
				if ( new Date( ).getTime( ) - tool.getBornOnDate( ).getTime( ) >= MAX_AGE_MAP )
				{
					listDeletes.add( key );
				}
			}
			for ( Iterator iterator = listDeletes.iterator( ); iterator.hasNext( ); )
			{
				Object key = iterator.next( );
				trace.debug( new LocalizedMessage( "Common.OneToken", "REMOVE:" + key ) );
				super.remove( key );
			}
		}
	}
	/**
	 * A null property leaves nothing to prime, and the method returns quietly; otherwise the
	 * message is logged before and after the scan.
	 */
	public void initFolderInfo( String folder, boolean crc ) throws Exception
	{
		String path = ConfigFinderFactory.getConfigFinder( ).find( PropertyBundleConstants.getConfigPropertiesFileName( ) ).getConfigProperty( folder );
		LocalizedMessage message = new LocalizedMessage( "FolderSyncManager.Endpoint", folder, path );
		trace.debug( message );
		if ( path != null )
		{
			FolderSyncToolCache tool = new FolderSyncToolCache( new File( path ) );
			tool.getFolderInfo( crc );
			trace.debug( message );
		}
	}
	public Map getFolderInfo( Map parameters ) throws Exception
	{
		/*
		 * no token passed
		 */
		String folder = (String)parameters.get( "tool.key" );
		// A missing tool.get_crc value fails unboxing with a NullPointerException, which
		// sendMessage turns into a ServiceException.
		boolean crc = ( (Boolean)parameters.get( "tool.get_crc" ) ).booleanValue( );
		String subfolder = (String)parameters.get( "tool.subfolder" );
		String path = ConfigFinderFactory.getConfigFinder( ).find( PropertyBundleConstants.getConfigPropertiesFileName( ) ).getConfigProperty( folder );
		LocalizedMessage message = new LocalizedMessage( "FolderSyncManager.Endpoint", folder, path );
		trace.debug( message );
		if ( path == null )
		{
			// Unlike initFolderInfo, an unconfigured key is an error here.
			throw new ServiceException( message );
		}
		FolderSyncToolCache tool = new FolderSyncToolCache( new File( path ) );
		Map mapFolderInfo = tool.getFolderInfo( crc, subfolder );
		// The token is the handling thread's string form. It is returned to the caller under
		// tool.token and also used as the map key, so a later listing under the same token
		// replaces the earlier tool.
		String token = Thread.currentThread( ).toString( );
		mapFolderInfo.put( "tool.token", token );
		mapFolderSyncTool.put( token, tool );
		trace.debug( new LocalizedMessage( "FolderSyncManager.MapAdd", token, Integer.valueOf( mapFolderInfo.size( ) ), Integer.valueOf( mapFolderSyncTool.size( ) ) ) );
		return mapFolderInfo;
	}
	public Map getFileAttributes( Map parameters ) throws Exception
	{
		String token = (String)parameters.get( "tool.token" );
		// An unknown or evicted token is logged as an error and yields a null result rather than
		// an exception.
		FolderSyncTool tool = (FolderSyncTool)mapFolderSyncTool.get( token );
		if ( tool == null )
		{
			trace.error( new LocalizedMessage( "Common.OneToken", "NULL:" + token ) );
		}
		String path = (String)parameters.get( "tool.path" );
		return ( tool != null ? tool.getFileAttributes( path ) : null );
	}
	public Map getFileChunk( Map parameters ) throws Exception
	{
		String token = (String)parameters.get( "tool.token" );
		FolderSyncTool tool = (FolderSyncTool)mapFolderSyncTool.get( token );
		if ( tool == null )
		{
			trace.error( new LocalizedMessage( "Common.OneToken", "NULL:" + token ) );
		}
		// With no tool, the reply still carries tool.chunk, set to null. The call takes no path,
		// so which chunk comes back depends on the tool's own state.
		byte[] bytes = ( tool != null ? tool.getFileChunk( ) : null );
		parameters.put( "tool.chunk", bytes );
		return parameters;
	}
	public Map closeFolderInfo( Map parameters ) throws Exception
	{
		String token = (String)parameters.get( "tool.token" );
		// Removing an unknown token does nothing, and the caller's parameters are echoed back.
		mapFolderSyncTool.remove( token );
		return parameters;
	}
	public Map getDeltas( Map parameters ) throws Exception
	{
		/*
		 * no token passed
		 */
		Map remoteFolderInfo = (Map)parameters.remove( "tool.index" );
		String remoteRoot = ConfigFinderFactory.getConfigFinder( ).find( PropertyBundleConstants.getConfigPropertiesFileName( ) ).getConfigProperty( SCHEMA_ROOT );
		FolderSyncToolCache localFolderSyncTool = new FolderSyncToolCache( new File( remoteRoot ) );
		Map localFolderInfo = localFolderSyncTool.getFolderInfo( true );
		Map deltaFolderInfo = new TreeMap( );
		// Only local entries are walked. A file that exists only in the caller's index never
		// appears in the deltas, while a local file missing from that index always does.
		for ( Iterator iterator = localFolderInfo.keySet( ).iterator( ); iterator.hasNext( ); )
		{
			boolean match = false;
			String key = (String)iterator.next( );
			String localFileInfo = (String)localFolderInfo.get( key );
			String remoteFileInfo = (String)remoteFolderInfo.get( key );
			if ( remoteFileInfo != null )
			{
				if ( localFileInfo.equals( remoteFileInfo ) )
				{
					match = true;
				}
				else
				{
					/*
					 * check for a crc match
					 */
					Property localFileAttributes = new Property( localFileInfo );
					Property remoteFileAttributes = new Property( remoteFileInfo );
					// When the info strings differ, the third attribute is compared as the CRC,
					// but only if both sides have at least three attributes. A CRC match counts as
					// unchanged even though other attributes differ.
					if ( localFileAttributes.size( ) >= 3 && remoteFileAttributes.size( ) >= 3 )
					{
						String localCRC = (String)localFileAttributes.get( 2 );
						String remoteCRC = (String)remoteFileAttributes.get( 2 );
						if ( localCRC.compareTo( remoteCRC ) == 0 )
						{
							match = true;
						}
					}
				}
			}
			if ( !match )
			{
				// The delta keeps the local info string, and the TreeMap sorts the keys.
				deltaFolderInfo.put( key, localFileInfo );
			}
		}
		parameters.put( "tool.deltas", deltaFolderInfo );
		return parameters;
	}
	public Map assembleJar( Map parameters ) throws Exception
	{
		/*
		 * no token passed
		 */
		Map deltas = (Map)parameters.remove( "tool.deltas" );
		ConfigBundle prop = ConfigFinderFactory.getConfigFinder( ).find( PropertyBundleConstants.getConfigPropertiesFileName( ) );
		String localRoot = prop.getConfigProperty( SCHEMA_ROOT );
		File remoteFolder = new File( localRoot );
		/*
		 * bundle the deltas into a jar stored in the temp folder
		 */
		String token = Long.toString( new Date( ).getTime( ) );
		parameters.put( "tool.token", token );
		localRoot = prop.getConfigProperty( TEMP_ROOT );
		File localFolder = new File( localRoot, token );
		localFolder.mkdirs( );
		File localJarFile = new File( localFolder, token + ".jar" );
		List list = new ArrayList( );
		for ( Iterator iterator = deltas.keySet( ).iterator( ); iterator.hasNext( ); )
		{
			String path = (String)iterator.next( );
			/*
			 * path are all of the form '<ROOT>/path/file'
			 */
			path = path.substring( "<ROOT>".length( ) + File.separator.length( ) );
			File file = new File( remoteFolder, path );
			String entry = path;
			if ( file.isDirectory( ) )
			{
				// Directories get a trailing separator, and all separators then become '/', the
				// form jar entry names use; on Windows the directory "a\b" becomes "a/b/".
				entry += File.separator;
			}
			entry = entry.replace( File.separatorChar, '/' );
			list.add( entry );
		}
		JarFileUtil.buildJar( localJarFile, remoteFolder, list, 0x1000, null, 0 );
		return parameters;
	}
	public Map cleanupJar( Map parameters ) throws Exception
	{
		/*
		 * token passed so no need to lookup folder sync
		 */
		String token = (String)parameters.get( "tool.token" );
		ConfigBundle prop = ConfigFinderFactory.getConfigFinder( ).find( PropertyBundleConstants.getConfigPropertiesFileName( ) );
		String localRoot = prop.getConfigProperty( TEMP_ROOT );
		File localFolder = new File( localRoot, token );
		File localJarFile = new File( localFolder, token + ".jar" );
		// A null temp root is replaced by an empty path, which canonicalizes to the working
		// directory, so the check still runs.
		File tempFolder = new File( localRoot == null ? "" : localRoot );
		// The token comes from the caller, so a value such as "../x" would resolve outside the
		// temp root. Both the folder and the jar must stay under that root, or the call fails
		// before anything is deleted.
		if ( !isWithin( tempFolder, localFolder ) || !isWithin( tempFolder, localJarFile ) )
		{
			throw new ServiceException( new LocalizedMessage( "Common.OneToken", "INVALID:" + token ) );
		}
		// The jar goes first because a directory can only be deleted once it is empty; both delete
		// results are ignored.
		localJarFile.delete( );
		localFolder.delete( );
		return parameters;
	}
	private static boolean isWithin( File base, File file ) throws IOException
	{
		String basePath = base.getCanonicalPath( );
		// The trailing separator stops a sibling with a longer name from passing: base "/tmp/a"
		// becomes "/tmp/a/", so "/tmp/ab/x" is rejected. Canonical paths also resolve ".." and
		// symbolic links before the prefix test.
		if ( !basePath.endsWith( File.separator ) )
		{
			basePath += File.separator;
		}
		return file.getCanonicalPath( ).startsWith( basePath );
	}
}
