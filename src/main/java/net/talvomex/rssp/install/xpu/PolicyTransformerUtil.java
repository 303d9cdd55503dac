/*
 * Command-line tool that loads the newest stored policy blob whose file name contains a given
 * namespace, rewrites it through an XSL stylesheet and writes the result back to the same row.
 * main parses -n and -x, and the constructor sets up database access from container configuration.
 * getData selects the row, PolicyTransformer.transform converts the bytes, and saveData updates
 * the content and checksum. getData and saveData share one lazily opened connection held in a
 * field, which closeConnection releases after a successful save.
 */
package net.talvomex.rssp.install.xpu;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.install.InstallUtil;
import net.talvomex.rssp.server.ServiceModule;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

public class PolicyTransformerUtil {
    
    String dbServer;
    String dbPort;
    String dbUserName;
    String dbPassword;
    String namespace;
    String xsltFile;
    /**
     * Set by getConnection on first use so that getData and saveData run on the same connection;
     * null until then.
     */
    private Connection connection   = null;

    private static final Logger logger = Logger.getLogger(PolicyTransformerUtil.class);
    
    /**
     * Setup errors are logged rather than rethrown, so construction succeeds on any Exception and
     * callers get no signal that the database setup failed.
     */
    public PolicyTransformerUtil( String namespace, String xslFile ) {
        
        this.namespace  = namespace;
        this.xsltFile   = xslFile;
        
        try {
            initDb();
        } catch ( Exception e ) {
            logger.fatal( "Failed on init: " + e );
        }
        
    }

    /**
     * Configures DBSManager from container file-based properties, with NT authentication taken
     * from the iss.db.ntauth config value, and bootstraps JPA. It then checks connectivity with a
     * server version query on its own connection, which is closed here and is separate from the
     * cached connection field.
     */
    private void initDb() throws Exception 
    {
        try 
        {
            DBProperties dbProp = DBProperties.createContainerFileBasedProperties();
            String strNtAuth = getConfigProperty("iss.db.ntauth");
            // Boolean.valueOf gives true only for the text "true" in any letter case; a missing
            // key (null) or any other text gives false.
            Boolean bNtAuth = Boolean.valueOf(strNtAuth);
            dbProp.setUseNtAuthentication(bNtAuth);
            DBSManager.setup(dbProp);
            JpaSessionManager.bootstrap();
            
            Connection connection = DBSManager.getConnection();
            Statement callable = connection.createStatement();
            ResultSet resultSet = callable.executeQuery("select @@version");
            if (resultSet.next()) {
            	logger.info("Successfully connected to db. SQL version: " + resultSet.getObject(1));
            }
            resultSet.close();
            callable.close();
            connection.close();
            
        } 
        catch (ConfigBundleException cbe) 
        {

	        // Only a ConfigBundleException gets this localized report naming both property files;
	        // other exceptions pass straight to the constructor.
	        Object[] args = {
	            cbe.toString(), 
	            PropertyBundleConstants.getConfigPropertiesFileName(),
	            PropertyBundleConstants.getSecurePropertiesFileName()
	        };
            
	        LocalizedMessage msg = 
	            new LocalizedMessage("Server.FailedFindingDBProps", args );

	        logger.fatal( msg );
	        
	        ServiceModule.getInstance().reportFailureMessage(msg.toString());
            logger.debug(new LocalizedMessage("Common.StackTrace"), cbe);

            // Rethrown after reporting, so the constructor's catch logs it a second time.
            throw cbe;
        }

    }

    /**
     * Fetches the finder and locates the config properties bundle on every call, then reads the
     * one key.
     */
    protected static String getConfigProperty( String configKey ) 
      throws ConfigBundleException {
      ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
      ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
    return bundle.getConfigProperty(configKey);
  }
  
    private Connection getConnection() throws SQLException, ClassNotFoundException {
        
        // Opened only once; later calls return the same object.
        if ( connection == null ) {
            connection  = DBSManager.getConnection();
        }
        
        return connection;
    }
    
    /**
     * The field keeps its reference after closing, and a close failure is logged rather than
     * thrown.
     */
    private void closeConnection() {
        if ( null != connection ) {
            try {
                connection.close();
            } catch ( SQLException e ) {
                logger.fatal( "Failed on connection close: " + e );
            }
        }
    }

    /**
     * @return the most recently modified binary data whose file name
     *         contains the namespace, or null if none was found
     */
    private BinaryDataDAO getData() {
        PreparedStatement stmt = null;
        try {            
            // Rows are sorted by LastModifiedAt descending and only the first row is read, so the
            // newest match wins.
            stmt = getConnection().prepareStatement( "select * from BinaryData"
                                                + " where FileName like ?"
                                                + " order by LastModifiedAt desc");
            // Wraps the namespace for a contains match. For example, namespace sensorX gives the
            // pattern %sensorX%, which matches any FileName with sensorX anywhere in it; a % or _
            // inside the namespace also acts as a LIKE wildcard.
            stmt.setString( 1, "%" + namespace + "%" );
            ResultSet rset = stmt.executeQuery();
            
            if ( rset.next() ) {
                BinaryDataDAO data = new BinaryDataDAO();
                BinaryDataDAO.populateDAOFromResultSet( data, rset );
                return data;
            } else {
                logger.info( "Policy was not found in the Database" );
            }
        } catch ( SQLException e ) {
            logger.fatal( "Failed on getData: " + e );
        } catch ( ClassNotFoundException e ) {
            logger.fatal( "Failed on getData: " + e );
        } finally {
            if ( null != stmt ) {
                try {
                    stmt.close();
                } catch ( SQLException e ) {
                    logger.fatal( "Failed on close: " + e );
                }
            }
        }
        // Reached when no row matched or when a SQL or driver-class error was logged; the caller
        // sees null in each of these cases.
        return null;        
    }
    
    /**
     * Overwrites Value and CheckSum of the row identified by the DAO's BinaryDataID. Errors are
     * logged and not rethrown, so main cannot tell whether the update took effect.
     */
    private void saveData( BinaryDataDAO data ) {
        PreparedStatement stmt = null;
        String sqlUpdate    = "update BinaryData set " 
                             + "Value = ?" + ", " 
                             + "CheckSum = ?"
                             + " where BinaryDataID = ?";
        try {
            
            stmt = getConnection().prepareStatement( sqlUpdate );
            
            stmt.setBytes( 1, data.getContent() );
            // The checksum is recomputed on the DAO just before it is bound, after main has
            // already replaced the content.
            data.computeChecksum();
            stmt.setInt( 2, data.getChecksum() );
            stmt.setInt( 3, data.getBinaryDataID() );
            stmt.executeUpdate();            

        } catch ( SQLException e ) {
            logger.fatal( "Failed on saveBlobData: " + e );
        } 
        catch ( Exception e ) {
            logger.fatal( "Failed on saveBlobData: " + e );
        }        
        finally {
            if ( null != stmt ) {
                try {
                    stmt.close();
                } catch ( SQLException e ) {
                    logger.fatal( "Failed on close: " + e );
                }                
            }
        }
        
    }

    public static void main(String[] args) throws Exception
    {
        
        InstallUtil.printArgs( args );
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option sensorTypeNamespace 
            = parser.addStringOption( 'n', "namespace" );
        CmdLineParser.Option xslFilePathOption 
            = parser.addStringOption( 'x', "xslFile" );
        
        try {
            parser.parse( args );
            String namespace  
                = (String)parser.getOptionValue( sensorTypeNamespace );
            
            String xslFile 
        	= (String)parser.getOptionValue(xslFilePathOption );
            // Both options must pass this check to proceed; otherwise a hint is printed and the
            // program falls through to exit code 0.
            if ( !StringUtil.isNullOrEmpty( namespace ) &&
                    !StringUtil.isNullOrEmpty( xslFile )) {
                PolicyTransformerUtil transformerTool = 
                    new PolicyTransformerUtil(namespace, xslFile );
                BinaryDataDAO data = transformerTool.getData();
                logger.debug( "data  = " + data );
                // A missing row or empty content ends the run with exit code 0 and nothing
                // written.
                if ( null != data && null != data.getContent()
                        && data.getContent().length > 0 ){
                    String result = PolicyTransformer.transform( data.getContent(), new File( xslFile ) );
                    logger.debug( "result  = " + result );
                    // getBytes encodes with the platform default charset, the same charset
                    // transform used to decode its output.
                    data.setContent( result.getBytes() );
                    transformerTool.saveData( data );
                    transformerTool.closeConnection();
                } else {
                    logger.info( "No policy retrieved" );
                    System.exit( 0 );
                }
            } else {
                // These checks test only for null, so a value that is present but rejected above
                // falls through to the generic message.
                if ( xslFile == null ){
                   System.out.println("Missing -x <xslt file>");
                } else if(namespace == null) {
                    System.out.println("Missing the -n <namespace> option");
                } else {
                    System.out.println("Couldn't parse the arguments.");
                }
                System.out.println("Usage: " +
                                   "java PolicyTransformerUtil"+
                                   " -n <namespace>"+
                                   " -x <xslt file>");
            }
        } catch ( CmdLineParser.OptionException e )
        {
            // Option parse errors exit with -1, the only explicit non-zero exit code in this
            // method.
            e.printStackTrace();
            logger.info( e, e );
            System.exit( -1 );
        }
        System.exit( 0 );
    }

}
