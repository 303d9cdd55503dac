/*
 * Resource loader for the CPE library that takes its starting schema from the console's analysis
 * configuration directory and turns relative help links into ms-its URLs under the configured help
 * directory. getStartingSchemas builds the schema file path from the console properties bundle,
 * wraps its URL in a memento and passes it to loadSchema. The single result is the only starting
 * schema. getSchemaPaths is overridden with an empty body, so it does nothing with the policy
 * document.
 */
package net.talvomex.rssp.console.analysis;

import java.io.File;
import java.net.MalformedURLException;

import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.NullSupportDocumentDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.ResourceLoaderMemento;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Provides a way for the CPE to find the path in the console config file to the
 * schema file.  Then it extends the ResourceLoader to populate the URL with the path
 * we obtained from the bundle.
 * 
 */
public class CpeResourceLoader extends ResourceLoader
{
	private static Logger trace = Logger.getLogger(CpeResourceLoader.class);
	/**
	 * File name joined to the analysis configuration directory from getConfigPath.
	 */
	private static String SCHEMA="SiteProtectorFilterSchema.xml";
	
	public CpeResourceLoader(PolicyDataStore aPolicyDataStore,
			SchemaDataStore aSchemaDataStore)
						throws ResourceLoadingException
	{
		// The superclass gets a null-support document store and startup parameters built from an
		// empty argument array.
		super(aPolicyDataStore, aSchemaDataStore, new NullSupportDocumentDataStore(), new CommandLineStartupParameters(new String[] {}));
	}	
	
	public ResourceLoaderMemento[] getStartingSchemas()
		throws ResourceLoadingException
	{
		ResourceLoaderMemento[] mementos = new ResourceLoaderMemento[1];
		// If the bundle fails to load, getConfigPath returns null. File(null, name) then behaves
		// like File(name) and resolves against the working directory.
		File schemaFile = new File(getConfigPath(), SCHEMA);
		ResourceLoaderMemento initialMemento = null;
		try
		{
			initialMemento = new ResourceLoaderMemento(null, schemaFile.toURL());
		}
		catch (MalformedURLException e)
		{
			// A malformed URL is reported with the schema's absolute path and an empty second
			// argument.
			throw new ResourceLoadingException(schemaFile.getAbsolutePath(), "");
		}
		// The schema is loaded with a null first argument, by its bare file name, from the memento
		// built above.
		mementos[0] = loadSchema(null, schemaFile.getName(), initialMemento);
		
		return mementos;
	}

	private static String getConfigPath()
	{
		String analysisDir = null;
		try
		{
			ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle = cf.find(PropertyBundleConstants.getConsolePropertiesFileName());

			// Appends the platform separator, so a property value d becomes d/ on Unix-like
			// systems.
			analysisDir = configBundle.getConfigProperty("iss.console.analysis")
				+ System.getProperty("file.separator");

		}
		catch (ConfigBundleException e)
		{
			// A bundle failure is logged as fatal, and the method returns null instead of
			// throwing.
			trace.fatal("Could not load the bundle", e); 
		}
		return analysisDir;
	}

	public String convertRelativeToUrl(String relativeUrl)
	{
		StringBuffer retVal = new StringBuffer();
		// The result is "ms-its:file:/" + help directory + "/" + relativeUrl. For help directory H
		// and "x.htm" that gives "ms-its:file:/H/x.htm".
		retVal.append("ms-its:file:/");
		try
		{
				ConfigBundleFinder cf = ConfigFinderFactory.getConfigFinder();
				ConfigBundle configBundle = cf.find(PropertyBundleConstants.getConsolePropertiesFileName());
				retVal.append(configBundle.getConfigProperty("iss.console.help"));

		}
		catch (ConfigBundleException e)
		{
			trace.fatal("Could not load the bundle", e);
			// If the bundle cannot be read, the user.dir system property, the working directory,
			// takes the help directory's place.
			retVal.append(System.getProperty("user.dir"));
		}	
		retVal.append("/");
		retVal.append(relativeUrl);
		
		return retVal.toString();
	}
	
	protected void getSchemaPaths(Document policyDoc) throws ResourceLoadingException
	{
		// Intentionally empty.
	}       

}
