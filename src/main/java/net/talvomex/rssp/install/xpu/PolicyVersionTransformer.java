/*
 * Creates a new version of a root-group policy by running its latest stored content through an XSL
 * stylesheet. The output is saved under the same name, with a new document-type version, in the
 * default repository. main parses -n, -x, -f and -t, the constructor sets up logging and database
 * access, and transformPolicy does the lookup, transform and insert inside a JPA transaction begun
 * by manageTransaction. The old policy is left in place, and the new one is created only when
 * doesPolicyExist reports no match.
 */
package net.talvomex.rssp.install.xpu;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.transform.TransformerException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.GroupDao;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.PolicyDao;
import net.talvomex.rssp.db.PolicyRepositoryDao;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.exceptions.DuplicatePolicyException;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.install.InstallUtil;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServiceModule;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

public class PolicyVersionTransformer {

	private static final Logger logger = Logger.getLogger(PolicyVersionTransformer.class);
	
	/**
	 * Logging is configured before initDb so its messages reach policyTransform.log; setup
	 * failures propagate out of this constructor instead of being swallowed.
	 */
	public PolicyVersionTransformer() throws Exception{
		InstallUtil.setupLogging("policyTransform.log");
        initDb();
	}
	
	public void transformPolicy(String namespace, String xslFilePath, String fromVersion, String toVersion) throws TransformerException, IOException, ServiceException {
		
		logger.info("Converting " + namespace + " from version " + fromVersion + " to version " + toVersion);
		// Begins the transaction that the commit below ends; the early return and the no-data
		// branch leave without reaching that commit.
		JpaSessionManager.manageTransaction();
		
        // Identifies the source policy by namespace and fromVersion. For example, namespace
        // sensorX with -f 1.0 selects the root group's policy of type sensorX 1.0.
        DocumentTypeMemento documentTypeMemento = new DocumentTypeMemento( namespace, fromVersion);
        PolicyDao policyDao = new PolicyDao( JpaSessionManager.getEntityManager() );
        PolicyRepository defaultRepository = new PolicyRepositoryDao(JpaSessionManager.getEntityManager() ).findDefaultRepository();

        Group root = new GroupDao( JpaSessionManager.getEntityManager() ).findRootGroup();
        Policy oldVersion 	= policyDao.getPolicy( root, documentTypeMemento );
             
        if ( oldVersion == null )
        {
            logger.info("No policy retrieved");
            return;
        }
        
        // Only the latest version of the old policy is transformed.
        BinaryData data = oldVersion.getLatestVersion().getBinaryData();
        
        if ( null != data && data.getContent() != null && data.getContent().length > 0 ){
            
        	String result = PolicyTransformer.transform( data.getContent(), new File( xslFilePath ) );
            
        	if(logger.isDebugEnabled()){
        		logger.debug( "Transformed policy  = " + result );
        	}

        	// The new type keeps the old policy's usage scopes and changes only the version, to
        	// toVersion.
        	DocumentType docType = 
        		new DocumentType( new DocumentTypeMemento( namespace, toVersion ), 
        				oldVersion.getUsageScopes() );
        	
        	Policy policy = new PolicyImpl( 
        			defaultRepository, 
        			oldVersion.getName(), 
        			docType, 
        			result.getBytes() );

        	// A duplicate is logged and skipped, and the transaction is still committed below.
        	if( policyDao.doesPolicyExist(policy.getName(), policy) ){
        		logger.error("Policy alrealdy exists: Will not update");
        	}
        	else{
        			policyDao.create(policy);
        	}
        	
        	JpaSessionManager.commitTransaction();
        	
        } else {
            logger.error( "No policy binary data retrieved" );
        }
        
	}
	
	protected static void printUsage(){
		System.out.println("Usage: PolicyVersionTransformer " +
				"-n sensorNamespace " +
				"-x xslFilePath " +
				"-f fromVersion " +
				"-t toVersion");
	}
	
	public static void main(String[] args) {
		
		InstallUtil.printArgs(args);
		
		CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option sensorTypeNamespace = parser.addStringOption( 'n', "namespace" );
        CmdLineParser.Option xslFilePathOption = parser.addStringOption( 'x', "xslFile" );
        CmdLineParser.Option fromVersionOption = parser.addStringOption( 'f', "fromVersionOption" );
        CmdLineParser.Option toVersionOption = parser.addStringOption( 't', "toVersionOption" );

		try {
			parser.parse(args );
	        String namespace   = (String)parser.getOptionValue(sensorTypeNamespace );
	        String xslFilePath = (String)parser.getOptionValue(xslFilePathOption );
	        String fromVersion = (String)parser.getOptionValue(fromVersionOption );
	        String toVersion   = (String)parser.getOptionValue(toVersionOption );
	        
	        // Only the namespace and XSL path gate the run; fromVersion and toVersion are passed
	        // to transformPolicy as parsed, possibly null.
	        if ( !StringUtil.isNullOrEmpty( namespace ) &&
	                !StringUtil.isNullOrEmpty( xslFilePath )) {

	        	PolicyVersionTransformer transformer = new PolicyVersionTransformer();
	        	
	        	transformer.transformPolicy(namespace, xslFilePath, fromVersion, toVersion);
	            
	        } else {
	            // The options are tested for null in this order, so only the first missing one is
	            // named; a value that is present but rejected above can reach a later message.
	            if ( xslFilePath == null ){
	               System.out.println("Missing -x <Xsl File Path>");
	            } else if(namespace == null) {
	                System.out.println("Missing the -n <namespace> option");
	            } else if(fromVersion == null) {
	                System.out.println("Missing the -f <fromVersion> option");
	            } else if(toVersion == null) {
	                System.out.println("Missing the -t <toVersion> option");
	            }else {
	                System.out.println("Couldn't parse the arguments.");
	            }

				printUsage();
	        }
		} catch (CmdLineParser.OptionException e) {
			e.printStackTrace();
	        printUsage();
	        logger.info( e, e );
	        System.exit( -1 );
		} catch (DuplicatePolicyException e) {
			logger.error("Policy already exists. Will not update", e);
		} 
		catch (Throwable e) {
			e.printStackTrace();
	        logger.fatal( e, e );
	        System.exit( -1 );
		}
		
		 System.exit( 0 );
	}

    /**
     * Configures DBSManager from container properties, with NT authentication taken from
     * iss.db.ntauth, and bootstraps JPA. It then checks connectivity with a version query on a
     * connection that is closed right after.
     */
    private void initDb() throws Exception 
    {
        try 
        {
            DBProperties dbProp = DBProperties.createContainerFileBasedProperties();
            String strNtAuth = getConfigProperty("iss.db.ntauth");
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

	        Object[] args = {
	            cbe.toString(), 
	            PropertyBundleConstants.getConfigPropertiesFileName(),
	            PropertyBundleConstants.getSecurePropertiesFileName()
	        };
            
	        LocalizedMessage msg = 
	            new LocalizedMessage("Server.FailedFindingDBProps", args );

	        logger.fatal( msg );
	        
	        // The failure is also reported through ServiceModule before being rethrown to the
	        // constructor, which lets it propagate to main.
	        ServiceModule.getInstance().reportFailureMessage(msg.toString());
            logger.debug(new LocalizedMessage("Common.StackTrace"), cbe);

            throw cbe;
        }

    }

    /**
     * Reads one key from the config properties bundle, locating the bundle afresh on each call.
     */
    protected static String getConfigProperty( String configKey ) 
      throws ConfigBundleException {
      ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
      ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
    return bundle.getConfigProperty(configKey);
  }
  
}
