package net.talvomex.rssp.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;

import org.apache.log4j.Logger;

/**
 * Calls into the schema validation logic to determine <br>
 * 1. Valid syntax of the policy document <br>
 * 2. Exsitence of all necessary resources in the CML repository.
 */
public class CpeSchemaValidator {


	/**
	 * Returns true if everything is OK, and false if there is any problem.
	 * @param label - the label of the document (ends up in the log)
	 * @param policy - the policy document as a byte array
	 * @param cmlRepositoryRoot - the root directory of the CML repository to use - dereferences can occur in
	 * <base-variable> elements with the file protocol, within the repository, or the http protocol anywhere.
	 * @return
	 */
	public static boolean isCmlRepositoryOkForPolicy(String label, byte[] policy, File cmlRepositoryRoot) {
		String context = CpeSchemaValidator.class.getName();
		Logger logger = Logger.getLogger(context);
		boolean isOK = false;
		
		try {
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(policy));
			isCmlRepositoryOkForPolicy(logger, label, bis, cmlRepositoryRoot);
			// The stream is closed only on success; it wraps a byte array, so nothing is held
			// open.
			bis.close();
			// Reached only if validation threw nothing, so any ResourceLoadingException yields
			// false.
			isOK = true;			
		} catch (ResourceLoadingException e) {
			// Only the exception class name is logged, not its message.
			logger.error(label + " - " + e.getClass().getName());
		} catch (IOException e) {
			logger.error(label + " - " + e.getClass().getName());
		}

		return isOK;
	}

	/**
	 * Returns true if everything is OK, and false if there is any problem.
	 * @param label - the label of the document (ends up in the log)
	 * @param policy - the policy document as a file
	 * @param cmlRepositoryRoot - the root directory of the CML repository to use - dereferences can occur in
	 * <base-variable> elements with the file protocol, within the repository, or the http protocol anywhere.
	 * @return
	 */
	public static boolean isCmlRepositoryOkForPolicy(String label, File policy, File cmlRepositoryRoot) {
		String context = CpeSchemaValidator.class.getName();
		Logger logger = Logger.getLogger(context);
		boolean isOK = false;

		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(policy));
			isCmlRepositoryOkForPolicy(logger, label, bis, cmlRepositoryRoot);
			// On failure the file stream is not closed here.
			bis.close();
			isOK = true;			
		} catch (ResourceLoadingException e) {
			logger.error(label + " - " + e.getClass().getName());
		} catch (IOException e) {
			logger.error(label + " - " + e.getClass().getName());
		}
		
		return isOK;
	}
	
	private static void isCmlRepositoryOkForPolicy(Logger logger, String label, InputStream policy, File cmlRepositoryRoot) throws ResourceLoadingException {
		
		PolicyDataStore policyDataStore = new StreamPolicyDataStore(policy, label);
		
		// The repository root is passed as a command-line style option because the schema store
		// reads its settings from the startup parameters.
		String [] schemaArgs={"--cmlRepository="+cmlRepositoryRoot.getAbsolutePath()};
		CommandLineStartupParameters cpeArgs=new CommandLineStartupParameters(schemaArgs);
		SchemaDataStore schemaDataStore=new FileSchemaDataStore(cpeArgs);

		AbstractResourceLoader loader=new ResourceLoader(policyDataStore,schemaDataStore,new NullSupportDocumentDataStore(),cpeArgs);
		
		// Loading the starting schemas is what triggers validation; failures surface as
		// ResourceLoadingException.
		loader.getStartingSchemas();
		
		if (logger.isDebugEnabled())
		  logger.debug(label);
	}
}
