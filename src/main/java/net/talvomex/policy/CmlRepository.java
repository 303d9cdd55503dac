package net.talvomex.policy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import net.talvomex.util.UrlImageIcon;

import org.apache.log4j.Logger;
import org.jdom.Namespace;
import org.xml.sax.SAXException;

/**
 * CMLRepository represents a wrapper class for the local
 * SiteProtector CML repository and provides the ability to convert
 * schema documents located in the repository.
 */
public class CmlRepository
{
    /**
     * Logger for this class.
     */
    private static final Logger logger = Logger.getLogger( CmlRepository.class );

    public static final String SP_SUFFIX = "_sp";

    private static final String SENSOR_TYPE_DIRECTORY = "cml/SiteProtector/sensorType";

    private static final String SENSOR_TYPE_28_DIRECTORY = "cml/SiteProtector/sensorType28";

    private static final String GLOBAL_OBJECT_DIRECTORY = "cml/SiteProtector/GlobalObjects";

    /**
     * Captures a quoted dotted version such as "1.2.3" or '1.2.3' in group 1, without the quotes.
     */
    private final Pattern schemaVersionPattern = Pattern.compile( "[\"'](\\d+\\.\\d+\\.\\d+)[\"']" );

    /**
     * Matches a trailing version before ".xsd" such as "1_2_3.xsd" or "1.2.3.xsd". The "|" inside
     * the brackets is a literal character, so "1|2|3.xsd" also matches.
     */
    private final Pattern schemaVersionFilenamePattern = Pattern.compile( "\\d+[_|\\.]\\d+[_|\\.]\\d+\\.xsd$" );

    private final File cmlRepository;

    private TransformerFactory factory = TransformerFactory.newInstance();

    /**
     * Checksum of the role files as computed by the last call to hasRolesChanged.
     */
    private long roleChecksum = 0;

    public CmlRepository( File cmlRepository )
    {
        this.cmlRepository = cmlRepository;
    }

    public CmlRepository( String cmlRespositoryPath )
    {
        this( new File( cmlRespositoryPath ) );
    }

    /**
     * Convert the provided policy to the specified version.
     *
     * @param xmlFile the xml policy file to convert
     * @param defaultNs the default namespace of the policy
     * @param targetSchemaVersion the version to convert to
     * @return a string containing the converted policy.
     */
    public String convert( File xmlFile, String defaultNs, String targetSchemaVersion )
        throws TransformerException, IOException
    {
        return getConversionContext()
            .convert( xmlFile, defaultNs, targetSchemaVersion );
    }

    /**
     * Convert the provided policy to the specified version.
     *
     * @param xml the xml policy to convert
     * @param defaultNs the default namespace of the policy
     * @param targetSchemaVersion the version to convert to
     * @return a string containing the converted policy.
     */
    public String convert( InputStream xml, String defaultNs, String targetSchemaVersion )
        throws TransformerException, IOException
    {
        return getConversionContext()
            .convert( xml, defaultNs, targetSchemaVersion );
    }

    /**
     * Convert the local policyFile to the specified output file.
     *
     * @param policyFile local policy file to transform.
     * @param output the output file to put the transformed policy.
     * @throws TransformerException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public void convert( File policyFile, File output )
        throws ParserConfigurationException, IOException, SAXException,
        TransformerException
    {
        getConversionContext().convert( policyFile, output );
    }

    /**
     * Retrieve the list of files that compose this SiteProtector namespace for
     * the specified version of the schema.
     *
     * @param defaultNs the schema namespace to use
     * @param version the schema version to use
     * @return the matching schema files and the other files of the namespace directory
     */
    public List getSchemaPackageFiles( String defaultNs, SchemaVersion version )
        throws IOException
    {
        // get schema files since we don't know all the files involved
        String schemaprefix = defaultNs.substring( defaultNs.lastIndexOf( '/' ) + 1 );
        File schemaDir = new File( cmlRepository, getSchemaPathPrefix( Namespace
            .getNamespace( defaultNs ) ) );
        // listFiles returns null when the directory is missing; an empty list is returned then.
        File[] files = schemaDir.listFiles();
        if ( files == null )
        {
            return new ArrayList();
        }

        // May be null when no file is compatible; then no prefixed schema file is added, because
        // equals(null) is false.
        SchemaVersion compatible = findLatestCompatibleSchema( files, schemaprefix, version );

        List schemafiles = new ArrayList();
        for ( int i = 0; i < files.length; i++ )
        {
            String name = files[ i ].getName();
            // Files whose names contain the prefix are kept only if their version equals the
            // latest compatible one. All other plain files in the directory are always included.
            if ( contains( name, schemaprefix ) )
            {
                // make sure the schema version is compatible
                SchemaVersion schemaVersion = getSchemaVersion( files[ i ] );
                if ( schemaVersion != null && schemaVersion.equals( compatible ) )
                {
                    schemafiles.add( files[ i ] );
                }
            }
            else if ( files[ i ].isFile() )
            {
                schemafiles.add( files[ i ] );
            }
        }

        return schemafiles;
    }

    public SchemaVersion getLatestCompatibleSchemaVersion( String defaultNs, String version )
        throws IOException
    {
        // get schema files since we don't know all the files involved
        String schemaprefix = defaultNs.substring( defaultNs.lastIndexOf( '/' ) + 1 );
        File schemaDir = new File( cmlRepository, getSchemaPathPrefix( Namespace
            .getNamespace( defaultNs ) ) );

        return findLatestCompatibleSchema( schemaDir.listFiles(), schemaprefix, new SchemaVersion(
            version ) );

    }

    /**
     * Returns null when the file name carries no version before ".xsd".
     */
    public SchemaVersion getSchemaVersion( File file )
    {
        Matcher match = schemaVersionFilenamePattern.matcher( file.getName() );
        if ( match.find() )
        {
            return new SchemaVersion( match.group() );
        }
        else
        {
            return null;
        }
    }

    /**
     * Picks the highest compatible version among prefixed file names. Returns null when files is
     * null or nothing matches.
     */
    private SchemaVersion findLatestCompatibleSchema( File[] files, String schemaprefix,
        SchemaVersion toVersionCompare )
    {
        SchemaVersion compatible = null;
        Matcher match;
        String name;
        if ( files == null )
        {
            return compatible;
        }
        for ( int i = 0; i < files.length; i++ )
        {
            name = files[ i ].getName();
            if ( contains( name, schemaprefix ) )
            {
                match = schemaVersionFilenamePattern.matcher( name );
                if ( match.find() )
                {
                    SchemaVersion filenameSchemaVersion = new SchemaVersion( match.group() );
                    if ( filenameSchemaVersion.isCompatible( toVersionCompare ) )
                    {
                        if ( compatible == null )
                        {
                            compatible = filenameSchemaVersion;
                        }
                        else if ( filenameSchemaVersion.compareTo( compatible ) > 0 )
                        {
                            compatible = filenameSchemaVersion;
                        }
                    }
                }
            }
        }
        return compatible;
    }

    private boolean contains( String str, CharSequence charsToCompare )
    {
        // Plain substring test, so the prefix "b" also matches "abc_1_0_0.xsd".
        return str.indexOf( charsToCompare.toString() ) > -1;
    }

    public File getSchemaPath( String defaultNs, String version )
        throws IOException
    {
        return getSchemaPath( defaultNs, version, ".xsd" );
    }

    private File getSchemaPath( String defaultNs, String version, String suffix )
        throws IOException
    {
        File schemaPath = null;
        // With no '/' the result is null. The file name taken here keeps its leading '/'.
        int index = defaultNs.lastIndexOf( '/' );
        if ( index >= 0 )
        {
            String filename = defaultNs.substring( index );
            schemaPath = new File(
                cmlRepository,
                getSchemaPath( Namespace.getNamespace( defaultNs ), filename, version, suffix ) );
        }
        return schemaPath;
    }

    public String getSchemaPath( Namespace defaultNs, String filename, String version, String suffix )
        throws IOException
    {
        StringBuffer buffer = new StringBuffer( getSchemaPathPrefix( defaultNs ) );
        buffer.append( "/" );
        buffer.append( filename );
        return appendVersionAndSuffix( buffer.toString(), version, suffix );
     }

    private String appendVersionAndSuffix( String filePrefix, String version, String suffix )
    {
        StringBuffer retPath = new StringBuffer( filePrefix );
        retPath.append( convertVersionToFilename( version ) );
        retPath.append( suffix );
        return retPath.toString();
    }

    private String convertVersionToFilename( String version )
    {
        // Turns "1.2.3" into "1_2_3" so it matches the repository's file names.
        return version.replace( '.', '_' );
    }

    private String getSchemaPathPrefix( Namespace defaultNs )
        throws IOException
    {
        try
        {
            URL nsAsUrl = new URL( defaultNs.getURI() );
            String pathFromUrl = nsAsUrl.getPath();
            return pathFromUrl;
        }
        catch ( MalformedURLException mue )
        {
            throw( IOException ) new IOException( "Could not parse " + defaultNs.getURI() + " for policy: "
                + mue.getMessage() ).initCause( mue );
        }
    }

    public SchemaVersion getSchemaVersion( String policyContents )
        throws TransformerException
    {
        // use the first quoted version following the first schema-version occurrence
        SchemaVersion version = getSchemaVersionNoException( policyContents );
        if ( version != null )
        {
            return version;
        }
        throw new TransformerException(
            "The converted policy does not have a schema-version in the output." ); //$NON-NLS-1$
    }

    private SchemaVersion getSchemaVersionNoException( String policyContents )
    {
        // The search for a quoted version starts at the first "schema-version"; with no such text,
        // null is returned.
        int index = policyContents.indexOf( "schema-version" );
        if ( index >= 0 )
        {
            Matcher matcher = schemaVersionPattern.matcher( policyContents );
            if ( matcher.find( index ) )
            {
                return new SchemaVersion( matcher.group( 1 ) );
            }
        }
        return null;
    }

    public SchemaVersion getPolicySchemaVersion( File policyFile )
        throws IOException
    {
        LineNumberReader policyFileReader = new LineNumberReader( new FileReader( policyFile ) );
        try
        {
            String line = null;
            while ( ( line = policyFileReader.readLine() ) != null )
            {
                // Checks one line at a time, so a version on a later line than "schema-version" is
                // not found on that line.
                SchemaVersion version = getSchemaVersionNoException( line );
                if ( version != null )
                {
                    return version;
                }
            }
            // Null when no line holds a schema version.
            return null;
        }
        finally
        {
            policyFileReader.close();
        }
    }

    public File getPolicyDirectory( File policyRepositoryRoot, String namespace )
        throws IOException
    {
        return new File( policyRepositoryRoot, getSchemaPathPrefix( Namespace.getNamespace( namespace ) ) );
    }

    public File getRepositoryPath()
    {
        return cmlRepository;
    }

    public PolicyConversionContext getConversionContext()
    {
        // A new context is built on every call, so no conversion state is shared between calls.
        return new PolicyConversionContext( this );
    }

    public Transformer getTransformer( File xsl )
        throws TransformerConfigurationException
    {
        Transformer trans = null;
        // With a null stylesheet the factory's identity transformer is used, which copies the
        // input unchanged.
        if ( xsl == null )
        {
            trans = factory.newTransformer();
        }
        else
        {
            trans = factory.newTransformer( new StreamSource( xsl ) );
        }
        trans.setURIResolver( new MultiUriResovler() );
        return trans;
    }

    public File findRoleFile( String rolefilename )
    {
        File sensorTypeDirectory = new File( cmlRepository, SENSOR_TYPE_DIRECTORY );
        return new File( sensorTypeDirectory, rolefilename );
    }

    public UrlImageIcon getRoleIcon( String iconName )
    {
        // Look in the sensorType28 directory first, then fall back to sensorType
        File sensorTypeDirectory = new File( cmlRepository, SENSOR_TYPE_28_DIRECTORY );
        File iconFile = new File( sensorTypeDirectory, iconName );
        if ( iconFile.exists() )
        {
            try
            {
                return new UrlImageIcon( iconFile.toURL() );
            }
            catch ( MalformedURLException e )
            {
                return null;
            }
        }
        else
        {
            sensorTypeDirectory = new File( cmlRepository, SENSOR_TYPE_DIRECTORY );
            iconFile = new File( sensorTypeDirectory, iconName );
            if ( iconFile.exists() )
            {
                try
                {
                    return new UrlImageIcon( iconFile.toURL() );
                }
                catch ( MalformedURLException e )
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
    }

    public UrlImageIcon getGlobalObjectIcon( String iconName )
    {
        File globalObjectDir = getGlobalObjectDirectory();
        File iconFile = new File( globalObjectDir, iconName );
        if ( iconFile.exists() )
        {
            try
            {
                return new UrlImageIcon( iconFile.toURL() );
            }
            catch ( MalformedURLException e )
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private File getGlobalObjectDirectory()
    {
        return new File( cmlRepository, GLOBAL_OBJECT_DIRECTORY );
    }

    /**
     * Compares the stored role checksum with a checksum computed from the
     * lengths and modification times of the files in the role directory.
     *
     * @return true if the stored checksum equals the computed one
     */
    public boolean hasRolesChanged()
    {
        File sensorTypeDir = new File( cmlRepository, SENSOR_TYPE_DIRECTORY );
        // files is null when the directory is missing, and the length access below then throws
        // NullPointerException.
        File[] files = sensorTypeDir.listFiles( ( FileFilter ) null );
        logger.debug( "checkForNewRoles()::" + roleChecksum + "::" + files.length );

        long filesChecksum = 0;
        for ( int i = 0; i < files.length; i++ )
        {
            File file = files[ i ];
            // XOR of every file's length and modification time. The result does not depend on file
            // order, but two identical changes cancel each other out.
            filesChecksum ^= file.length() ^ file.lastModified();
        }

        logger.info( "loadRoles()::" + filesChecksum + "::" + files.length );

        // True when the checksums are equal, which means no change was seen; the method name
        // suggests the opposite.
        boolean unchanged = roleChecksum == filesChecksum;
        roleChecksum = filesChecksum;
        return unchanged;
    }

    public File[] getGlobalObjects()
    {
        File globalObjectDir = getGlobalObjectDirectory();
        return globalObjectDir.listFiles( new FileFilter()
        {
            public boolean accept(File pathname)
            {
                return pathname.getName().endsWith( ".xml" );
            }
        } );
    }

    /**
     * Retrieve the set of files representing the roles, sorted.
     */
    public File[] getRoleFiles()
    {
        File sensorTypeDir = new File( cmlRepository, SENSOR_TYPE_DIRECTORY );
        File[] roleFiles = sensorTypeDir.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                return pathname.getName().endsWith( ".xml" );
            }
        } );
        // Sorted by path so role files come back in a fixed order; a missing directory makes the
        // sort throw NullPointerException.
        Arrays.sort( roleFiles );
        return roleFiles;
    }

    public File getSiteProtectorTypeFile( String namespace, NumericVersion version )
        throws IOException
    {
        // Builds the same path as the schema file, but with the "_sp.xml" suffix in place of
        // ".xsd".
        return getSchemaPath( namespace, version.toString(), "_sp.xml" );
    }
}
