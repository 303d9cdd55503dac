package net.talvomex.rssp.install;

import jargs.gnu.CmdLineParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.xml.transform.TransformerException;

import net.talvomex.policy.CmlRepository;
import net.talvomex.policy.SchemaVersion;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.RepositoryItemDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class BinaryDataExport {
	private static final Logger logger = Logger.getLogger( BinaryDataExport.class );
	File binaryDirectory;
	BinaryTypeTranslator translator;
	ServerSideRoleManager roleManager;
	Boolean exportCrc;
	/**
	 * Shared by every writeBinaryData call; it is reset before each file so each checksum covers
	 * only that file's bytes.
	 */
	CRC32 crc = new CRC32();

	/**
	 * Creates the output directory if it is missing. The translator names type ids other than
	 * policy and response, and the role manager resolves sensors for those two.
	 */
	public BinaryDataExport( File binaryDirectory, Boolean crcExport ) {
		this.binaryDirectory = binaryDirectory;
		if( !binaryDirectory.exists() ) {
			binaryDirectory.mkdirs();
		}
		this.translator = new BinaryTypeTranslator();
		this.roleManager = ServerSideRoleManager.getInstance();
		this.exportCrc = crcExport;
	}

	public void export() {
		// Removes every file and subdirectory, and also the directory itself; writeBinaryData
		// recreates parent directories as it writes.
		cleanDirectory();

		Element checksumElement = new Element( "checksums" );

		try {
			logger.info( "Reading policies..." );
			Vector allPolicies = LegacyPolicyDAO.getAllPolicyDAO();
			logger.info( "Reading responses..." );
			Vector allResponses = ResponseDAO.getAllResponseDAO();
			logger.info( "Reading binary data..." );
			Vector binaryDatas = BinaryDataDAO.getAllBinaryDataDAO();

			Iterator i = binaryDatas.iterator();
			while( i.hasNext() ) {
				// The try sits inside the loop, so an IOException for one row is logged and the
				// remaining rows are still exported.
				try {
					BinaryDataDAO dao = (BinaryDataDAO)i.next();
					File binaryDataFile = getBinaryDataFile( dao, allPolicies, allResponses );
					logger.info( "Exporting " + dao.getFileName() + " to " + binaryDataFile.getAbsolutePath() );
					// The returned checksum is the CRC32 of the bytes written, which is compared
					// below with the checksum stored in the database.
					int calcCrc = writeBinaryData( binaryDataFile, dao );
					if( exportCrc.booleanValue() ) {
						Element crc = new Element( "crc" );
						crc.setAttribute( "file", binaryDataFile.getAbsolutePath() );
						crc.setAttribute( "db-crc32", Integer.toString( dao.getChecksum() ) );
						// The cast in writeBinaryData keeps the low 32 bits as a signed int, so a
						// CRC of 0xFFFFFFFF is written here as -1, in the same form as the int
						// from getChecksum.
						crc.setAttribute( "calc-crc32", Integer.toString( calcCrc ) );

						// The match attribute is added only on a mismatch, so an entry without it
						// means the two values agree.
						if( calcCrc != dao.getChecksum() )
							crc.setAttribute( "match", "false" );

						checksumElement.addContent( crc );
					}

				} catch( IOException ioe ) {
					logger.error( ioe, ioe );
				}
			}

			// Written only after all rows, so it lists one crc entry for each row that exported
			// without an IOException.
			if( exportCrc.booleanValue() ) {
				logger.info( "Saving out crc32.xml file." );
				File crcExport = new File( binaryDirectory, "crc32.xml" );
				XMLOutputter output = new XMLOutputter( Format.getPrettyFormat() );
				output.output( checksumElement, new BufferedOutputStream( new FileOutputStream( crcExport ) ) );
			}

		} catch( DBSException e ) {
			logger.error( e, e );
		} catch( URISyntaxException e ) {
			logger.error( e, e );
		} catch( IOException e ) {
			logger.error( e, e );
		}
	}

	/**
	 * Deletes the tree without recursion by using a queue. A directory is queued again after its
	 * children and is deleted once a later visit finds it empty. For example, a root holding only
	 * a.bin queues [a.bin, root], deletes a.bin, and then deletes the now-empty root.
	 */
	private void cleanDirectory() {
		logger.info( "Deleting directory " + binaryDirectory.getAbsolutePath() );
		
		LinkedList filesToVisit = new LinkedList();
		addFiles( filesToVisit, binaryDirectory );
		while( !filesToVisit.isEmpty() ) {
			File visit = (File)filesToVisit.removeFirst();
			if( visit.isFile() ) {
				if( !visit.delete() ) {
					logger.warn( "Couldn't delete " + visit.getAbsolutePath() );
				}
				continue;
			}
			addFiles( filesToVisit, visit );
		}
	}

	/**
	 * Queues a non-empty directory's children and then the directory itself. A directory that is
	 * empty, or whose listing is null, is deleted at once.
	 */
	private void addFiles( List filesToVisit, File directory ) {
		File[] files = directory.listFiles();
		if( files != null && files.length > 0 ) {
			for( int i=0; i<files.length; i++ ) {
				filesToVisit.add( files[i] );
			}
			filesToVisit.add( directory );
		} else {
			if( !directory.delete() ) {
				logger.warn( "Couldn't delete directory " + directory.getAbsolutePath() );
			}
		}
	}

	/**
	 * Creates the parent directories, picks a name that does not exist yet, writes the whole
	 * content and returns its CRC32 as an int.
	 */
	private int writeBinaryData( File binaryDataFile, BinaryDataDAO dao ) throws IOException {
		File parent = binaryDataFile.getParentFile();
		if( !parent.exists() ) {
			if( !parent.mkdirs() ) {
				logger.warn( "Couldn't create directories for " + parent.getAbsolutePath() );
			}			
		}

		// don't overwrite an existing file; append " copy" to the name until it is unique
		while( binaryDataFile.exists() ) {
			logger.warn( "Duplicate files for " + binaryDataFile.getAbsolutePath() );
			String name = binaryDataFile.getName();
			// If the name has no dot, " copy" goes at the end. For example, "policy.xml" becomes
			// "policy copy.xml", then "policy copy copy.xml", and "README" becomes "README copy".
			int index = name.lastIndexOf( "." );
			if( index < 0 )
				index = name.length();
			String newName = name.substring( 0, index ) + " copy" + name.substring( index );
			binaryDataFile = new File( binaryDataFile.getParentFile(), newName );
		}
		
		OutputStream os = new BufferedOutputStream( new FileOutputStream( binaryDataFile ) );
		byte[] contents = dao.getContent();
		os.write( contents );
		os.flush();
		os.close();

		// Without the reset, each value would also cover the bytes of every earlier file.
		crc.reset();
		crc.update( contents );
		return (int)crc.getValue();
	}

	/**
	 * Maps a row to its target path under the output directory.
	 */
	private File getBinaryDataFile( BinaryDataDAO dao, Vector policies, Vector responses ) throws URISyntaxException {
		String filename = dao.getFileName();

		File binaryDataFile = null;
		if( filename.startsWith( "http://" ) ) {
			URI uri = new URI( dao.getFileName() );
			String binaryPath = uri.getPath();
			binaryPath += getSchemaVersion( dao );
			binaryPath += ".xml";
			binaryDataFile = new File( binaryDirectory, binaryPath );
		} else {
			String type = getBinaryType( dao, policies, responses );
			// A null type comes from an id the translator does not know, and the file goes
			// straight into the output directory.
			if( type == null ) {
				binaryDataFile = new File( binaryDirectory, dao.getFileName() );
			} else {
				// An empty type gives "/" plus the name, which also resolves directly under the
				// output directory.
				binaryDataFile = new File( binaryDirectory, type + "/" + dao.getFileName() );
			}
		}
		
		return binaryDataFile;
	}

	/**
	 * Policy and response ids are looked up in their own lists. Every other id goes to the
	 * translator, which returns null for an id it does not map.
	 */
	private String getBinaryType( BinaryDataDAO dao, Vector policies, Vector responses ) {
		Integer intType = new Integer( dao.getBinaryDataType() );
		switch( dao.getBinaryDataType() ) {
		case BinaryDataConstants.POLICY_FILE: // Policy
			return getLegacyType( dao, policies );

		case BinaryDataConstants.RESPONSE_FILE: // Response
			return getLegacyType( dao, responses );
			
		default:
			return translator.translate( intType );
		}
	}

	/**
	 * Finds the repository item that refers to the given binary data id and
	 * builds the directory name from the sensor's engine type (or its name,
	 * if there is no engine type) followed by the sensor versions.
	 * Returns an empty string if no repository item matches.
	 */
	private String getLegacyType( BinaryDataDAO dao, Vector responses ) {
		for( int i=0; i<responses.size(); i++ ) {
			// Every element of both lists is cast to RepositoryItemDAO, so both lists must hold
			// only that type.
			RepositoryItemDAO rdao = (RepositoryItemDAO)responses.get( i );
			// The first item with a matching id wins, and later duplicates are ignored.
			if( rdao.getBinaryDataID() == dao.getBinaryDataID() ) {
				Sensor sensor = roleManager.getSensor( rdao.getRoleID() );
				String engineType = sensor.getEngineType();
				if( engineType != null ) {
					// The engine type (or the sensor name) and the versions are joined with no
					// separator.
					return engineType + rdao.getSensorVersions();
				} else {
					return sensor.getName() + rdao.getSensorVersions();
				}
			}
		}
		return "";
	}

	/**
	 * Reads the content with the platform default charset and asks a repository rooted at the
	 * output directory for its schema version.
	 */
	private String getSchemaVersion( BinaryDataDAO dao ) {
		try {
			byte[] contents = dao.getContent();
			CmlRepository cmlRepository = new CmlRepository( binaryDirectory );
			SchemaVersion schemaVersion = cmlRepository.getSchemaVersion( new String( contents ) );
			return schemaVersion.toFilenameExtension();
		} catch( TransformerException e ) {
			logger.warn( e, e );
			// An empty suffix gives the exported name no version part, and the export goes on.
			return "";
		}
	}

	public static void main( String[] args ) {
		try {
			InstallUtil.setupLogging( "export-log.txt" );
			InstallUtil.DBCommandLineParser parser = InstallUtil.createDatabaseCommandLineParser();
			// These two options are added to the database options that the shared parser already
			// defines.
			CmdLineParser.Option outputOption = parser.getParser().addStringOption( 'o', "out" );
			CmdLineParser.Option crcOption = parser.getParser().addBooleanOption( 'c', "crc" );

			parser.parse( args );

			boolean helpArg = parser.isHelp();
			if( !helpArg ) {
				String output = (String)parser.getParser().getOptionValue( outputOption );
				String dbUrlArg = parser.getUrl();
				String dbDriverArg = parser.getDriver();
				String dbUserArg = parser.getUser();
				String dbPasswdArg = parser.getPassword();
				Boolean crcArg = (Boolean)parser.getParser().getOptionValue( crcOption );
				// The crc flag is optional and is off when it is absent.
				if( crcArg == null )
					crcArg = Boolean.FALSE;
				Boolean ntAuthArg = parser.isNtAuth( Boolean.FALSE );

				InstallUtil.initDb( dbUrlArg, dbDriverArg, dbUserArg, dbPasswdArg, ntAuthArg );
	
				// If -o is missing, output is null and new File throws NullPointerException, which
				// the catch-all below logs.
				BinaryDataExport exporter = new BinaryDataExport( new File( output ), crcArg );
				exporter.export();
			} else {
				printUsage();
			}
		} catch( CmdLineParser.OptionException e ) {
			printUsage();
			logger.error( e, e );
		} catch( Exception e ) {
			logger.error( e, e );
		}
	}

	private static void printUsage() {
		System.out.println( "BinaryDataExport -o|--output <directory> [-h|--help] [-c|--crc] [-n|--nt] [-l|--url <db-url>] [-d|--driver <db-driver>] [-u|--user <db-username>] [-p|--password <db-password>]" );
		System.out.println( "Used to export the BinaryData table to the local filesystem.\n" );
		System.out.println( "-o|--output The directory to save the binary table to." );
		System.out.println( "-c|--crc Writes a 'crc32.xml' file to the output directory.  It contains the CRC in the database and calculates the CRC from the database it pulls from the database." );
		System.out.println( "-n|--nt Uses NT LM authentication against the db.  No need for username or password.");
		System.out.println( "-l|--url The driver dependant database url" );
		System.out.println( "-d|--driver The database driver classname" );
		System.out.println( "-u|--user The username to login to the database" );
		System.out.println( "-p|--password The password to login to the database" );
		System.out.println( "-h|--help Prints out this help." );
	}

}
